// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// The calls of the exam module: the report documents issued to a student. The documents' files are
// served by the download call of DocumentCalls ("studentMarksheetsDownload", by path).
package server;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ExamCalls {
    private final Store store;

    private ExamCalls(Store store) {
        this.store = store;
    }

    static void register(AcademiaServer server, Store store) {
        ExamCalls c = new ExamCalls(store);
        server.secured("studentMarksheets", c::studentMarksheets);
    }

    /**
     * Param data, a JSON object {userId, startDate, endDate (yyyy-MM-dd), page, start, limit} (else
     * 400): {whatever:[{id, admissionId, programName, batchName, periodName, documentPath,
     * documentName, reportType, date}], total}: the documents of the user's student dated from
     * startDate to endDate, newest first, limit of them from start. The user must be one whose
     * student the session may see (else 403).
     */
    private JSONObject studentMarksheets(Request r) throws JSONException {
        JSONObject filter;
        LocalDate from;
        LocalDate to;
        int start;
        int limit;
        try {
            filter = new JSONObject(r.required("data"));
            from = LocalDate.parse(filter.getString("startDate"));
            to = LocalDate.parse(filter.getString("endDate"));
            start = Math.max(0, Integer.parseInt(filter.optString("start", "0")));
            limit = Math.max(0, Integer.parseInt(filter.optString("limit", "25")));
        } catch (JSONException | DateTimeParseException | NumberFormatException e) {
            throw new CallError(400, "invalid_request");
        }
        JSONObject student = studentOfUser(filter.optLong("userId"), r.session);
        List<Long> admissionIds = Store.ids(student.optJSONArray("admissionIds"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject doc : store.where("marksheets", d -> admissionIds.contains(d.optLong("admissionId")))) {
            LocalDate date = LocalDate.now().minusDays(doc.optLong("daysAgo"));
            if (!date.isBefore(from) && !date.isAfter(to)) {
                found.add(document(doc, date));
            }
        }
        found.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        JSONArray page = new JSONArray();
        for (int i = start; i < found.size() && i < start + limit; i++) {
            page.put(found.get(i));
        }
        return Store.obj("whatever", page, "total", found.size());
    }

    /** The student whose user id is given, when the session's user may see that student; else 403. */
    private JSONObject studentOfUser(long userId, JSONObject session) {
        JSONObject user = store.byId("users", userId);
        JSONObject student = user == null ? null : store.roleOf(user, "students");
        JSONObject sessionUser = store.byId("users", session.optLong("userId"));
        if (student == null || !store.studentsOf(sessionUser).contains(student)) {
            throw new CallError(403, "forbidden");
        }
        return student;
    }

    /** A document row as answered: program, batch and period are those of the batch it was issued for. */
    private JSONObject document(JSONObject doc, LocalDate date) throws JSONException {
        JSONObject batch = store.byId("batches", doc.optLong("batchId"));
        JSONObject program = batch == null ? null : store.byId("programs", batch.optLong("programId"));
        JSONObject period = batch == null ? null : store.byId("periods", batch.optLong("periodId"));
        return Store.obj("id", doc.optLong("id"), "admissionId", doc.optLong("admissionId"),
                "programName", program == null ? "" : program.optString("name"),
                "batchName", batch == null ? "" : batch.optString("name"),
                "periodName", period == null ? "" : period.optString("name"),
                "documentPath", doc.optString("documentPath"), "documentName", doc.optString("documentName"),
                "reportType", doc.optString("reportType"), "date", date.toString());
    }
}
