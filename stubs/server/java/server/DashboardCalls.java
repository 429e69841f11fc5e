// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// The calls of the dashboard: module privileges, campus logo, currencies, dropdown rows, the
// program batch, switching student or brand campus, notifications and logout. They answer for the
// session's current student and admission, which switchStudent and switchBrand change.
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DashboardCalls {
    private static final int NOTIFICATIONS_PAGE = 25;

    private final Store store;
    private final Profiles profiles;

    private DashboardCalls(Store store) {
        this.store = store;
        this.profiles = new Profiles(store);
    }

    static void register(AcademiaServer server, Store store) {
        DashboardCalls c = new DashboardCalls(store);
        server.secured("featurePrivileges", c::featurePrivileges);
        server.secured("academyImage", c::academyImage);
        server.secured("allActiveCurrency", c::allActiveCurrency);
        server.secured("dropdownValue", c::dropdownValue);
        server.secured("associatedSiblings", c::associatedSiblings);
        server.secured("switchStudent", c::switchStudent);
        server.secured("switchBrand", c::switchBrand);
        server.secured("stProgramBatch", c::stProgramBatch);
        server.secured("logout", c::logout);
        server.secured("fcmLogout", c::fcmLogout);
        server.secured("notificationsCount", c::notificationsCount);
        server.secured("notifications2", c::notifications2);
    }

    /**
     * Params portalId, appCode (that portal's code, else 400): {academyLocationPrivileges:
     * [{academyLocationId, academyLocationName, featurePrivileges}]}, one entry per campus of the
     * current student (current campus first). An entry grants the portal's codes that the campus
     * also lists; none when the user lacks the portal.
     */
    private JSONObject featurePrivileges(Request r) throws JSONException {
        long portalId = r.longParam("portalId");
        JSONObject portal = store.byId("portals", portalId);
        if (portal == null || !portal.optString("code").equals(r.required("appCode"))) {
            throw new CallError(400, "invalid_request");
        }
        JSONObject user = store.byId("users", r.session.optLong("userId"));
        boolean granted = Store.ids(user.optJSONArray("portalIds")).contains(portalId);
        JSONArray entries = new JSONArray();
        for (JSONObject campus : campuses(r.session)) {
            List<Long> allowed = Store.ids(campus.optJSONArray("featurePrivileges"));
            JSONArray codes = new JSONArray();
            for (long code : Store.ids(portal.optJSONArray("featurePrivileges"))) {
                if (granted && allowed.contains(code)) {
                    codes.put(code);
                }
            }
            entries.put(Store.obj("academyLocationId", campus.optLong("id"),
                    "academyLocationName", campus.optString("name"), "featurePrivileges", codes));
        }
        return Store.obj("academyLocationPrivileges", entries);
    }

    /** No params: {value: the current campus's logo (Base64 PNG), or "" when it has none}. */
    private JSONObject academyImage(Request r) throws JSONException {
        List<JSONObject> campuses = campuses(r.session);
        return Store.obj("value", campuses.isEmpty() ? "" : campuses.get(0).optString("logo"));
    }

    /** No params: {whatever:[{id, name, currencyCode}]} for the active currencies. */
    private JSONObject allActiveCurrency(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : store.where("currencies", c -> c.optBoolean("active"))) {
            list.put(Store.obj("id", c.optLong("id"), "name", c.optString("name"),
                    "currencyCode", c.optString("currencyCode")));
        }
        return Store.obj("whatever", list);
    }

    /** Param dropdownCode: {whatever:[{code, value, id (0 for a row without one)}]}, the dropdown's rows; none for an unknown code. */
    private JSONObject dropdownValue(Request r) throws JSONException {
        String code = r.required("dropdownCode").trim();
        JSONObject dropdown = store.first("dropdowns", d -> d.optString("code").equals(code));
        JSONArray list = new JSONArray();
        for (JSONObject row : Store.rows(dropdown == null ? null : dropdown.optJSONArray("rows"))) {
            list.put(Store.obj("code", row.optString("code"), "value", row.optString("value"), "id", row.optLong("id")));
        }
        return Store.obj("whatever", list);
    }

    /**
     * No params: {whatever:[{studentId, studentSectionId, studentName, admissionCode, programName,
     * photoURL}]}: a parent's children; for a student, the children of the student's parents (the
     * student included). studentSectionId is the section of the admission switchStudent would pick.
     */
    private JSONObject associatedSiblings(Request r) throws JSONException {
        JSONObject user = store.byId("users", r.session.optLong("userId"));
        List<Long> ids = new ArrayList<>();
        JSONObject parent = store.roleOf(user, "parents");
        if (parent != null) {
            ids.addAll(Store.ids(parent.optJSONArray("studentIds")));
        } else {
            JSONObject own = store.roleOf(user, "students");
            if (own != null) {
                long ownId = own.optLong("id");
                for (JSONObject p : store.where("parents",
                        p -> Store.ids(p.optJSONArray("studentIds")).contains(ownId))) {
                    for (long id : Store.ids(p.optJSONArray("studentIds"))) {
                        if (!ids.contains(id)) {
                            ids.add(id);
                        }
                    }
                }
                if (!ids.contains(ownId)) {
                    ids.add(ownId);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (long id : ids) {
            JSONObject student = store.byId("students", id);
            if (student == null) {
                continue;
            }
            JSONObject admission = admission(r.session, student);
            JSONObject details = admission == null ? null : enrolmentDetails(admission);
            JSONObject person = store.person(student);
            list.put(Store.obj("studentId", id,
                    "studentSectionId", details == null ? 0 : details.optLong("sectionId"),
                    "studentName", Store.fullName(person),
                    "admissionCode", admission == null ? "" : admission.optString("code"),
                    "programName", details == null ? "" : details.optString("programName"),
                    "photoURL", person == null ? "" : person.optString("photoURL")));
        }
        return Store.obj("whatever", list);
    }

    /**
     * Params studentId, studentSectionId: makes that child of the logged-in parent (else 403) the
     * session's current student, with the admission whose current section is studentSectionId
     * (else 400) as current admission. {status:"true", studentId}. Without params it stays on the
     * current student.
     */
    private JSONObject switchStudent(Request r) throws JSONException {
        if (r.param("studentId") == null && r.session.has("studentId")) {
            // No params (the profile's refresh): stays on the session's current student.
            return Store.obj("status", "true", "studentId", r.session.optLong("studentId"));
        }
        long studentId = r.longParam("studentId");
        long sectionId = r.longParam("studentSectionId");
        JSONObject user = store.byId("users", r.session.optLong("userId"));
        JSONObject parent = store.roleOf(user, "parents");
        if (parent == null || !Store.ids(parent.optJSONArray("studentIds")).contains(studentId)) {
            throw new CallError(403, "forbidden");
        }
        JSONObject admission = null;
        for (JSONObject a : admissions(store.byId("students", studentId))) {
            JSONObject details = enrolmentDetails(a);
            if (admission == null && details != null && details.optLong("sectionId") == sectionId) {
                admission = a;
            }
        }
        if (admission == null) {
            throw new CallError(400, "invalid_request");
        }
        r.session.put("studentId", studentId);
        r.session.put("admissionId", admission.optLong("id"));
        return Store.obj("status", "true", "studentId", studentId);
    }

    /**
     * Param brandCampusPeriodLinkId: makes the current student's admission at that link (as
     * changeBrandCampus lists them; else 400) the current admission. {status:"true", academyLocationId}.
     */
    private JSONObject switchBrand(Request r) throws JSONException {
        long linkId = r.longParam("brandCampusPeriodLinkId");
        for (JSONObject admission : admissions(currentStudent(r.session))) {
            JSONObject campus = profiles.campusOf(admission);
            if (admission.optLong("brandCampusPeriodLinkId") == linkId && campus != null) {
                r.session.put("admissionId", admission.optLong("id"));
                return Store.obj("status", "true", "academyLocationId", campus.optLong("id"));
            }
        }
        throw new CallError(400, "invalid_request");
    }

    /** No params: {whatever:[the current admission's current program batch (programId ... batchPrintName)]}. */
    private JSONObject stProgramBatch(Request r) throws JSONException {
        JSONObject admission = admission(r.session, currentStudent(r.session));
        JSONObject details = admission == null ? null : enrolmentDetails(admission);
        JSONArray list = new JSONArray();
        if (details != null) {
            list.put(details);
        }
        return Store.obj("whatever", list);
    }

    /** No params: ends the session (its token answers 401 from now on). {message:"true"}. */
    private JSONObject logout(Request r) throws JSONException {
        String token = r.session.optString("accessToken");
        store.removeWhere("sessions", s -> s.optString("accessToken").equals(token));
        return Store.obj("message", "true");
    }

    /** No params: removes the session user's device registrations. {message:"true"}. */
    private JSONObject fcmLogout(Request r) throws JSONException {
        long userId = r.session.optLong("userId");
        store.removeWhere("fcmRegistrations", f -> f.optLong("userId") == userId);
        return Store.obj("message", "true");
    }

    /** No params: {count: the session user's unread notifications}. */
    private JSONObject notificationsCount(Request r) throws JSONException {
        long userId = r.session.optLong("userId");
        return Store.obj("count", store.where("notifications",
                n -> n.optLong("userId") == userId && !n.optBoolean("isRead")).size());
    }

    /** Params page, start, limit (default 25): {whatever:[{id, title, message, date, isRead}], total}, newest first. */
    private JSONObject notifications2(Request r) throws JSONException {
        long userId = r.session.optLong("userId");
        List<JSONObject> mine = store.where("notifications", n -> n.optLong("userId") == userId);
        mine.sort((a, b) -> Long.compare(b.optLong("date"), a.optLong("date")));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : mine) {
            rows.add(Store.obj("id", n.optLong("id"), "title", n.optString("title"),
                    "message", n.optString("message"), "date", n.optLong("date"), "isRead", n.optBoolean("isRead")));
        }
        return LoginCalls.page(r, rows, NOTIFICATIONS_PAGE);
    }

    // ---- the session's current student, admission and campuses ----

    private JSONObject currentStudent(JSONObject session) {
        return session.has("studentId") ? store.byId("students", session.optLong("studentId")) : null;
    }

    private List<JSONObject> admissions(JSONObject student) {
        List<JSONObject> list = new ArrayList<>();
        for (long id : Store.ids(student == null ? null : student.optJSONArray("admissionIds"))) {
            JSONObject admission = store.byId("admissions", id);
            if (admission != null) {
                list.add(admission);
            }
        }
        return list;
    }

    /** The student's admission the session is on: the session's, when it is the student's, else the first. */
    private JSONObject admission(JSONObject session, JSONObject student) {
        List<JSONObject> list = admissions(student);
        JSONObject current = store.byId("admissions", session.optLong("admissionId"));
        if (current != null && list.contains(current)) {
            return current;
        }
        return list.isEmpty() ? null : list.get(0);
    }

    /** The program batch details of the admission's current enrolment, or null. */
    private JSONObject enrolmentDetails(JSONObject admission) throws JSONException {
        JSONObject enrolment = profiles.currentEnrolment(admission);
        return enrolment == null ? null : profiles.batchDetails(enrolment);
    }

    /**
     * The campuses of the current student's admissions, the current admission's first; with no
     * student (faculty), the faculty member's campuses.
     */
    private List<JSONObject> campuses(JSONObject session) {
        List<JSONObject> list = new ArrayList<>();
        JSONObject student = currentStudent(session);
        if (student != null) {
            List<JSONObject> admissions = admissions(student);
            JSONObject current = admission(session, student);
            admissions.remove(current);
            admissions.add(0, current);
            for (JSONObject admission : admissions) {
                JSONObject campus = admission == null ? null : profiles.campusOf(admission);
                if (campus != null && !list.contains(campus)) {
                    list.add(campus);
                }
            }
        } else {
            JSONObject faculty = store.roleOf(store.byId("users", session.optLong("userId")), "faculty");
            for (long id : Store.ids(faculty == null ? null : faculty.optJSONArray("campusIds"))) {
                JSONObject campus = store.byId("campuses", id);
                if (campus != null) {
                    list.add(campus);
                }
            }
        }
        return list;
    }
}
