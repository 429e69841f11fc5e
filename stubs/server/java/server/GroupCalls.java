// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// The calls of the groups screens, for the session's current student: the communities the student
// is in (current: opted, past: opted out), the names to join, joining one and editing one (exit
// date, remark, opting out); the committees the student takes part in and their participants.
// Dates are "yyyy-MM-dd" in the data and in the bodies posted, epoch ms (start of day, the server's
// time zone) in the answers; 0 is no date.
package server;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GroupCalls {
    private final Store store;

    private GroupCalls(Store store) {
        this.store = store;
    }

    static void register(AcademiaServer server, Store store) {
        GroupCalls c = new GroupCalls(store);
        server.secured("communityList", c::communityList);
        server.secured("communityName", c::communityName);
        server.secured("createCommunity", c::createCommunity);
        server.secured("updateCommunity", c::updateCommunity);
        server.secured("committeeList", c::committeeList);
        server.secured("participantsList", c::participantsList);
    }

    /**
     * Param isOpted ("true": current, "false": past): {whatever:[{id, version, community:{id, value},
     * joiningDate, exitDate, remark, isOpted}]}, the student's memberships, latest joined first.
     */
    private JSONObject communityList(Request r) throws JSONException {
        boolean opted = Boolean.parseBoolean(r.required("isOpted").trim());
        long personId = studentPersonId(r);
        List<JSONObject> rows = store.where("communityMembers",
                m -> m.optLong("personId") == personId && m.optBoolean("isOpted") == opted);
        rows.sort((a, b) -> b.optString("joiningDate").compareTo(a.optString("joiningDate")));
        JSONArray list = new JSONArray();
        for (JSONObject m : rows) {
            JSONObject community = store.byId("communities", m.optLong("communityId"));
            list.put(Store.obj("id", m.optLong("id"), "version", m.optInt("version"),
                    "community", Store.obj("id", m.optLong("communityId"),
                            "value", community == null ? "" : community.optString("name")),
                    "joiningDate", millis(m.optString("joiningDate")), "exitDate", millis(m.optString("exitDate")),
                    "remark", m.optString("remark"), "isOpted", m.optBoolean("isOpted")));
        }
        return Store.obj("whatever", list);
    }

    /** No params: {whatever:[{id, value}]}, every community of the academy. */
    private JSONObject communityName(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : store.rows("communities")) {
            list.put(Store.obj("id", c.optLong("id"), "value", c.optString("name")));
        }
        return Store.obj("whatever", list);
    }

    /**
     * Param data, {community:{id}, joiningDate, remark, person:{id}}: stores a current membership.
     * {success:false, message} for an unknown community, a missing date or one the student is in now.
     */
    private JSONObject createCommunity(Request r) throws JSONException {
        JSONObject body = body(r);
        long personId = ownPerson(r, body);
        long communityId = body.optJSONObject("community") == null ? 0 : body.optJSONObject("community").optLong("id");
        if (store.byId("communities", communityId) == null) {
            return failure("Unknown community");
        }
        LocalDate joining = date(body.optString("joiningDate"));
        if (joining == null) {
            return failure("Date of joining is required");
        }
        if (store.first("communityMembers", m -> m.optLong("personId") == personId
                && m.optLong("communityId") == communityId && m.optBoolean("isOpted")) != null) {
            return failure("Already a member of this community");
        }
        JSONObject row = store.insert("communityMembers", Store.obj("version", 0, "communityId", communityId,
                "personId", personId, "joiningDate", joining.toString(), "exitDate", "",
                "remark", body.optString("remark").trim(), "isOpted", true));
        return Store.obj("success", true, "id", row.optLong("id"));
    }

    /**
     * Param data, {id, version, exitDate, isOpted, remark, person:{id}}: updates one of the
     * student's memberships and bumps its version. {success:false, message} for another version
     * (changed meanwhile), opting out without an exit date, or an exit before the joining date.
     */
    private JSONObject updateCommunity(Request r) throws JSONException {
        JSONObject body = body(r);
        long personId = ownPerson(r, body);
        long id = number(body.optString("id"));
        JSONObject row = store.first("communityMembers", m -> m.optLong("id") == id && m.optLong("personId") == personId);
        if (row == null) {
            return failure("Unknown membership");
        }
        if (number(body.optString("version")) != row.optInt("version")) {
            return failure("The community was changed meanwhile");
        }
        String exitText = body.optString("exitDate").trim();
        LocalDate exit = date(exitText);
        boolean opted = body.optBoolean("isOpted", true);
        if (exit == null && (!exitText.isEmpty() || !opted)) {
            return failure("Date of exit is required");
        }
        LocalDate joining = date(row.optString("joiningDate"));
        if (exit != null && joining != null && exit.isBefore(joining)) {
            return failure("Date of exit is before the date of joining");
        }
        row.put("exitDate", exit == null ? "" : exit.toString());
        row.put("remark", body.optString("remark").trim());
        row.put("isOpted", opted);
        row.put("version", row.optInt("version") + 1);
        return Store.obj("success", true);
    }

    /**
     * No params: {whatever:[{id, committeeName, committeeCoordinatorName, committeeCode, description,
     * validFromDate, validTillDate, academyLocations:[{id, value}]}]}, the committees the student is
     * a participant of.
     */
    private JSONObject committeeList(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : committeesOf(studentPersonId(r))) {
            JSONArray locations = new JSONArray();
            for (long campusId : Store.ids(c.optJSONArray("campusIds"))) {
                JSONObject campus = store.byId("campuses", campusId);
                if (campus != null) {
                    locations.put(Store.obj("id", campusId, "value", campus.optString("name")));
                }
            }
            JSONObject coordinator = store.byId("persons", c.optLong("coordinatorPersonId"));
            list.put(Store.obj("id", c.optLong("id"), "committeeName", c.optString("name"),
                    "committeeCoordinatorName", Store.fullName(coordinator), "committeeCode", c.optString("code"),
                    "description", c.optString("description"), "validFromDate", millis(c.optString("validFrom")),
                    "validTillDate", millis(c.optString("validTill")), "academyLocations", locations));
        }
        return Store.obj("whatever", list);
    }

    /**
     * Param committeeId: {whatever:[{participant:{id, value}, designation, responsibility, userType,
     * fromDate, toDate}]}, the participants of one of the student's committees (none for another).
     * userType is the participant's role: Student, Faculty or Parent. A participant who is not one of
     * the academy's persons (a guest) has no participant object.
     */
    private JSONObject participantsList(Request r) throws JSONException {
        long committeeId = r.longParam("committeeId");
        JSONArray list = new JSONArray();
        for (JSONObject c : committeesOf(studentPersonId(r))) {
            if (c.optLong("id") != committeeId) {
                continue;
            }
            for (JSONObject p : Store.rows(c.optJSONArray("participants"))) {
                JSONObject person = store.byId("persons", p.optLong("personId"));
                JSONObject row = Store.obj("participant", Store.obj("id", p.optLong("personId"), "value", Store.fullName(person)),
                        "designation", p.optString("designation"), "responsibility", p.optString("responsibility"),
                        "userType", userType(p.optLong("personId")), "fromDate", millis(p.optString("fromDate")),
                        "toDate", millis(p.optString("toDate")));
                if (person == null) {
                    row.remove("participant");
                }
                list.put(row);
            }
        }
        return Store.obj("whatever", list);
    }

    private List<JSONObject> committeesOf(long personId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : store.rows("committees")) {
            for (JSONObject p : Store.rows(c.optJSONArray("participants"))) {
                if (p.optLong("personId") == personId) {
                    list.add(c);
                    break;
                }
            }
        }
        return list;
    }

    private String userType(long personId) {
        if (store.first("students", s -> s.optLong("personId") == personId) != null) return "Student";
        if (store.first("faculty", f -> f.optLong("personId") == personId) != null) return "Faculty";
        if (store.first("parents", p -> p.optLong("personId") == personId) != null) return "Parent";
        return "";
    }

    /** The person of the session's current student; a session without one is refused (403). */
    private long studentPersonId(Request r) {
        JSONObject student = store.byId("students", r.session.optLong("studentId", -1));
        if (student == null) {
            throw new CallError(403, "not_a_student");
        }
        return student.optLong("personId");
    }

    /** The body's person, which must be the session's student (else 403). */
    private long ownPerson(Request r, JSONObject body) {
        long personId = studentPersonId(r);
        JSONObject person = body.optJSONObject("person");
        if (person == null || person.optLong("id") != personId) {
            throw new CallError(403, "not_your_student");
        }
        return personId;
    }

    private static JSONObject body(Request r) {
        try {
            return new JSONObject(r.required("data"));
        } catch (JSONException e) {
            throw new CallError(400, "invalid_request");
        }
    }

    private static JSONObject failure(String message) throws JSONException {
        return Store.obj("success", false, "message", message);
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A "yyyy-MM-dd" date, or null when blank or not a date. */
    private static LocalDate date(String text) {
        try {
            return text == null || text.trim().isEmpty() ? null : LocalDate.parse(text.trim());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static long millis(String text) {
        LocalDate date = date(text);
        return date == null ? 0 : date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
