// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// The calls of the homework assignments: the list of the session's current student (the assignments
// of the student's current section), an assignment's attachment and description, and the student's
// submission of it (the "group assignment": status, resubmission window, documents), which the
// student saves as a draft or submits with files uploaded through file/uploadTemp. Dates are day
// offsets from today (see "_comment_assignments" in data.json).
package server;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AssignmentCalls {
    private static final LocalTime PUBLISH_TIME = LocalTime.of(9, 0);
    private static final LocalTime DUE_TIME = LocalTime.of(18, 0);

    private final Store store;
    private final Profiles profiles;

    private AssignmentCalls(Store store) {
        this.store = store;
        this.profiles = new Profiles(store);
    }

    static void register(AcademiaServer server, Store store) {
        AssignmentCalls c = new AssignmentCalls(store);
        server.secured("homeworkAssignments", c::homeworkAssignments);
        server.secured("assignmentDocuments", c::assignmentDocuments);
        server.secured("homeworkAssignmentDescription", c::homeworkAssignmentDescription);
        server.secured("savedDocument", c::savedDocument);
        server.rest("groupHomeworkAssignmentDocument/saveMultipleDocument", r -> c.store(r, false));
        server.rest("groupHomeworkAssignmentDocument/submitForm", r -> c.store(r, true));
    }

    /**
     * No params: {whatever:[{id, courseName, assignmentName, courseVariant, facultyName,
     * publish_date_long, submission_last_date_long, hwOnlineSubmissions}]}, the published
     * assignments of the student's current section, the latest published first.
     */
    private JSONObject homeworkAssignments(Request r) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : store.where("homeworkAssignments", a -> a.optLong("sectionId") == sectionId(r.session))) {
            if (publishDate(a) <= System.currentTimeMillis()) {
                JSONObject course = store.byId("timetableCourses", a.optLong("courseId"));
                list.add(Store.obj("id", a.optLong("id"), "courseName", course == null ? "" : course.optString("name"),
                        "assignmentName", a.optString("name"), "courseVariant", a.optString("variant"),
                        "facultyName", Store.fullName(store.person(store.byId("faculty", a.optLong("facultyId")))),
                        "publish_date_long", publishDate(a), "submission_last_date_long", dueDate(a),
                        "hwOnlineSubmissions", a.optString("onlineSubmission")));
            }
        }
        list.sort((a, b) -> Long.compare(b.optLong("publish_date_long"), a.optLong("publish_date_long")));
        return Store.obj("whatever", new JSONArray(list));
    }

    /** Param assignmentId: {rows:[{documentId, documentName, path}]}, the assignment's attachments ("documents" rows). */
    private JSONObject assignmentDocuments(Request r) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray ids = assignment(r).optJSONArray("documentIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.optString(i);
            JSONObject document = store.first("documents", d -> d.optString("id").equals(id));
            if (document != null) {
                String path = document.optString("path");
                rows.put(Store.obj("documentId", document.optString("id"),
                        "documentName", path.substring(path.lastIndexOf('/') + 1), "path", path));
            }
        }
        return Store.obj("rows", rows);
    }

    /** Param assignmentId: {description}. */
    private JSONObject homeworkAssignmentDescription(Request r) throws JSONException {
        return Store.obj("description", assignment(r).optString("description"));
    }

    /**
     * Params assignmentId, userId (the student's user, else 403): {whatever:[{id, submissionStatus,
     * resubmissionDueDate (0 for none), submissionDate, documents:[{name, path}]}]}, the student's
     * group assignment, made (Pending) on first ask.
     */
    private JSONObject savedDocument(Request r) throws JSONException {
        JSONObject assignment = assignment(r);
        JSONObject student = store.byId("students", r.session.optLong("studentId"));
        JSONObject user = store.userOfPerson(student.optLong("personId"));
        if (user == null || r.longParam("userId") != user.optLong("id")) {
            throw new CallError(403, "forbidden");
        }
        JSONObject group = store.first("groupAssignments", g -> g.optLong("assignmentId") == assignment.optLong("id")
                && g.optLong("studentId") == student.optLong("id"));
        if (group == null) {
            group = store.insert("groupAssignments", Store.obj("assignmentId", assignment.optLong("id"),
                    "studentId", student.optLong("id"), "submissionStatus", "Pending", "documents", new JSONArray()));
        }
        long resubmissionDue = group.has("resubmissionDayOffset") ? at(group.optInt("resubmissionDayOffset"), DUE_TIME) : 0;
        JSONArray documents = new JSONArray();
        for (JSONObject d : Store.rows(group.optJSONArray("documents"))) {
            documents.put(Store.obj("name", d.optString("name"), "path", d.optString("path")));
        }
        return Store.obj("whatever", new JSONArray().put(Store.obj("id", group.optLong("id"),
                "submissionStatus", group.optString("submissionStatus"), "resubmissionDueDate", resubmissionDue,
                "submissionDate", group.optString("submissionDate"), "documents", documents)));
    }

    /**
     * JSON body {id (the group assignment), submissionStatus, submissionDate, documents:[{name, path
     * (as file/uploadTemp answered it)}]}: a draft (saveMultipleDocument, status "Drafted") is kept
     * as "Saved"; a submission (submitForm) as "Submitted", or "ReSubmitted" within an open
     * resubmission window. Refused with 404 for another student's or an unknown group assignment,
     * 400 for no or unknown documents, 409 once the assignment can no longer take them. {status, id}.
     */
    private JSONObject store(Request r, boolean submit) throws JSONException {
        JSONObject body;
        try {
            body = new JSONObject(r.body);
        } catch (JSONException e) {
            throw new CallError(400, "invalid_request");
        }
        long studentId = r.session.optLong("studentId");
        JSONObject group = store.byId("groupAssignments", body.optLong("id", -1));
        if (group == null || group.optLong("studentId") != studentId) {
            throw new CallError(404, "not_found");
        }
        JSONObject assignment = store.byId("homeworkAssignments", group.optLong("assignmentId"));
        String wanted = body.optString("submissionStatus");
        if (!(submit ? wanted.equals("Submitted") || wanted.equals("ReSubmitted") : wanted.equals("Drafted"))) {
            throw new CallError(400, "invalid_request");
        }
        JSONArray documents = new JSONArray();
        for (JSONObject d : Store.rows(body.optJSONArray("documents"))) {
            if (d.optString("name").isEmpty() || d.optString("path").isEmpty()) {
                throw new CallError(400, "invalid_request");
            }
            documents.put(Store.obj("name", d.optString("name"), "path", d.optString("path"),
                    "type", d.optString("type"), "submissionDate", d.optString("submissionDate")));
        }
        if (documents.length() == 0) {
            throw new CallError(400, "invalid_request");
        }
        long now = System.currentTimeMillis();
        String status = group.optString("submissionStatus");
        boolean resubmission = (status.equals("Submitted") || status.equals("ReSubmitted"))
                && group.has("resubmissionDayOffset") && now < at(group.optInt("resubmissionDayOffset"), DUE_TIME);
        boolean open = (status.equals("Pending") || status.equals("Saved")) && now < dueDate(assignment);
        if (!"Yes".equalsIgnoreCase(assignment.optString("onlineSubmission")) || !(open || resubmission)) {
            throw new CallError(409, "submission_closed");
        }
        String stored = !submit ? "Saved" : resubmission ? "ReSubmitted" : "Submitted";
        group.put("submissionStatus", stored);
        group.put("documents", documents);
        if (submit) {
            group.put("submissionDate", body.optString("submissionDate"));
            group.remove("resubmissionDayOffset");
        }
        return Store.obj("status", stored, "id", group.optLong("id"));
    }

    /** The assignment of param assignmentId; 404 unless it is one of the student's current section. */
    private JSONObject assignment(Request r) {
        JSONObject assignment = store.byId("homeworkAssignments", r.longParam("assignmentId"));
        if (assignment == null || assignment.optLong("sectionId") != sectionId(r.session)) {
            throw new CallError(404, "not_found");
        }
        return assignment;
    }

    /** The section of the session's current admission's current enrolment, or -1. */
    private long sectionId(JSONObject session) {
        JSONObject admission = store.byId("admissions", session.optLong("admissionId"));
        JSONObject enrolment = admission == null ? null : profiles.currentEnrolment(admission);
        return enrolment == null ? -1 : enrolment.optLong("sectionId");
    }

    private static long publishDate(JSONObject assignment) {
        return at(assignment.optInt("publishDayOffset"), PUBLISH_TIME);
    }

    private static long dueDate(JSONObject assignment) {
        return at(assignment.optInt("dueDayOffset"), DUE_TIME);
    }

    private static long at(int dayOffset, LocalTime time) {
        return LocalDate.now().plusDays(dayOffset).atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
