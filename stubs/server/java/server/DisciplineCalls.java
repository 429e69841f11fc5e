// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// The calls of the disciplinary record: the current student's misconducts and its positive and
// negative incidents, from data.json's "disciplinaryRecords" (kind "misconduct", "positive" or
// "negative"; a record belongs to every student in its studentIds). Their documents are served by
// "documentDownload" through data.json's "documents".
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DisciplineCalls {
    private final Store store;

    private DisciplineCalls(Store store) {
        this.store = store;
    }

    static void register(AcademiaServer server, Store store) {
        DisciplineCalls c = new DisciplineCalls(store);
        server.secured("desciplinaryActionList", r -> c.records(r, "misconduct"));
        server.secured("positiveIncidentList", r -> c.records(r, "positive"));
        server.secured("negativeIncidentList", r -> c.records(r, "negative"));
    }

    /**
     * No params: {rows:[{id, incidentType{value}, category{value}, details, actionTaken, remarks,
     * rating, awardName, incidentDate, dateOfAction, reportedByUser{id, code, value} ({} when
     * others reported it), reportedByUserName, disciplinaryActionDetails:[{studentId}] (the students
     * involved), documents:[{id, name, path}]}]}, the current student's records of that kind.
     */
    private JSONObject records(Request r, String kind) throws JSONException {
        long studentId = currentStudent(r);
        JSONArray rows = new JSONArray();
        for (JSONObject record : store.where("disciplinaryRecords",
                d -> d.optString("kind").equals(kind) && involves(d, studentId))) {
            JSONObject reporter = new JSONObject();
            JSONObject user = store.byId("users", record.optLong("reportedByUserId", -1));
            if (user != null) {
                JSONObject person = store.person(user);
                String name = person == null ? user.optString("userName")
                        : (person.optString("firstName") + " " + person.optString("lastName")).trim();
                reporter = Store.obj("id", user.optLong("id"), "code", user.optString("code"), "value", name);
            }
            JSONArray involved = new JSONArray();
            JSONArray ids = record.optJSONArray("studentIds");
            for (int i = 0; i < ids.length(); i++) {
                involved.put(Store.obj("studentId", ids.optLong(i)));
            }
            JSONArray documents = new JSONArray();
            JSONArray documentIds = record.optJSONArray("documentIds");
            for (int i = 0; documentIds != null && i < documentIds.length(); i++) {
                String id = documentIds.optString(i);
                JSONObject document = store.first("documents", d -> d.optString("id").equals(id));
                if (document != null) {
                    documents.put(Store.obj("id", id, "name", document.optString("name"),
                            "path", document.optString("path")));
                }
            }
            rows.put(Store.obj("id", record.optLong("id"),
                    "incidentType", Store.obj("value", record.optString("incidentType")),
                    "category", Store.obj("value", record.optString("category")),
                    "details", record.optString("details"), "actionTaken", record.optString("actionTaken"),
                    "remarks", record.optString("remarks"), "rating", record.optString("rating"),
                    "awardName", record.optString("awardName"),
                    "incidentDate", record.optLong("incidentDate"), "dateOfAction", record.optLong("dateOfAction"),
                    "reportedByUser", reporter, "reportedByUserName", record.optString("reportedByName"),
                    "disciplinaryActionDetails", involved, "documents", documents));
        }
        return Store.obj("rows", rows);
    }

    private static boolean involves(JSONObject record, long studentId) {
        JSONArray ids = record.optJSONArray("studentIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optLong(i) == studentId) {
                return true;
            }
        }
        return false;
    }

    private long currentStudent(Request r) {
        JSONObject student = store.byId("students", r.session.optLong("studentId", -1));
        if (student == null) {
            throw new CallError(403, "forbidden");
        }
        return student.optLong("id");
    }
}
