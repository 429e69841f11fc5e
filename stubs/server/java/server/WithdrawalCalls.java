// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// Section transfer, withdraw from course and withdraw from program requests: a request type's basic
// details (its setting, default assignee, approver and mandatory document rules), the student's
// programs with their batch and section, the courses of a batch and the sections a course or a batch
// has, and each request's submission, stored as a "Pending" request of the current student so that
// the request list shows it. They answer for the session's current student.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WithdrawalCalls {
    private static final int MAX_VOLUNTARY_DOCUMENTS = 5;

    private final Store store;
    private final Profiles profiles;

    private WithdrawalCalls(Store store) {
        this.store = store;
        this.profiles = new Profiles(store);
    }

    static void register(AcademiaServer server, Store store) {
        WithdrawalCalls c = new WithdrawalCalls(store);
        server.secured("stProgramBatch", c::stProgramBatch);
        server.secured("stCourseSection", c::stCourseSection);
        server.secured("stToSection", c::stToSection);
        server.secured("stPBSToSection", c::stPBSToSection);
        server.secured("wfcCourse", c::wfcCourse);
        server.rest("sectionTransferServiceRequest", c::sectionTransferServiceRequest);
        server.rest("courseWithdrawalServiceRequest", c::courseWithdrawalServiceRequest);
        server.rest("programWithdrawalServiceRequest", c::programWithdrawalServiceRequest);
    }

    /** No params: {whatever:[{programId, batchId, sectionId, programName, batchName, sectionCode}]}, the student's current enrolments. */
    private JSONObject stProgramBatch(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject enrolment : enrolments(r.session)) {
            JSONObject batch = store.byId("batches", enrolment.optLong("batchId"));
            JSONObject program = store.byId("programs", batch.optLong("programId"));
            list.put(Store.obj("programId", program.optLong("id"), "batchId", batch.optLong("id"),
                    "sectionId", enrolment.optLong("sectionId"), "programName", program.optString("name"),
                    "batchName", batch.optString("printName"), "sectionCode", sectionName(enrolment.optLong("sectionId"))));
        }
        return Store.obj("whatever", list);
    }

    /** Param batchId (one the student is in, else 400): {whatever:[{id, sectionId, code, sectionCode}]}, the courses of the student's section. */
    private JSONObject stCourseSection(Request r) throws JSONException {
        JSONObject enrolment = enrolmentInBatch(r.session, r.longParam("batchId"));
        long sectionId = enrolment.optLong("sectionId");
        JSONArray list = new JSONArray();
        for (JSONObject course : coursesOf(enrolment)) {
            list.put(Store.obj("id", course.optLong("id"), "sectionId", sectionId, "code", course.optString("code"),
                    "sectionCode", sectionName(sectionId)));
        }
        return Store.obj("whatever", list);
    }

    /** Param courseVariantId (a course of the student's, else 400): {whatever:[{sectionId, sectionCode}]}, its other sections. */
    private JSONObject stToSection(Request r) throws JSONException {
        long variantId = r.longParam("courseVariantId");
        for (JSONObject enrolment : enrolments(r.session)) {
            for (JSONObject course : coursesOf(enrolment)) {
                if (course.optLong("id") == variantId) {
                    JSONArray list = new JSONArray();
                    for (long id : Store.ids(course.optJSONArray("sectionIds"))) {
                        if (id != enrolment.optLong("sectionId")) {
                            list.put(Store.obj("sectionId", id, "sectionCode", sectionName(id)));
                        }
                    }
                    return Store.obj("whatever", list);
                }
            }
        }
        throw new CallError(400, "invalid_request");
    }

    /** Param fromSectionId (the student's section, else 400): {whatever:[{id, value}]}, the batch's other sections. */
    private JSONObject stPBSToSection(Request r) throws JSONException {
        long from = r.longParam("fromSectionId");
        JSONObject enrolment = enrolments(r.session).stream().filter(e -> e.optLong("sectionId") == from)
                .findFirst().orElseThrow(() -> new CallError(400, "invalid_request"));
        JSONArray list = new JSONArray();
        for (JSONObject section : sectionsOf(enrolment.optLong("batchId"))) {
            if (section.optLong("id") != from) {
                list.put(Store.obj("id", section.optLong("id"), "value", section.optString("name")));
            }
        }
        return Store.obj("whatever", list);
    }

    /** Param programId (one the student is enrolled for, else 400): {whatever:[{id, value}]}, the student's courses in it. */
    private JSONObject wfcCourse(Request r) throws JSONException {
        JSONObject enrolment = enrolmentInProgram(r.session, r.longParam("programId"));
        if (enrolment == null) {
            throw new CallError(400, "invalid_request");
        }
        JSONArray list = new JSONArray();
        for (JSONObject course : coursesOf(enrolment)) {
            list.put(Store.obj("id", course.optLong("id"), "value", course.optString("code")));
        }
        return Store.obj("whatever", list);
    }

    /**
     * JSON body of a section transfer (see AddSectionTransferActivity): in course mode the course must
     * be the student's in that batch and the target one of its other sections; in program-batch mode
     * the target must be another section of the student's batch. Stored as a request (see submit).
     */
    private JSONObject sectionTransferServiceRequest(Request r) throws JSONException {
        JSONObject body = r.jsonBody();
        JSONObject detail = detail(body);
        JSONObject enrolment = enrolments(r.session).stream()
                .filter(e -> e.optLong("batchId") == detail.optLong("batchId")
                        && e.optLong("sectionId") == detail.optLong("fromSectionId")
                        && programOf(e).optLong("id") == detail.optLong("programId"))
                .findFirst().orElseThrow(() -> CallError.keyed(400, "invalid_request", "This program is not yours"));
        long to = detail.optLong("toSectionId");
        List<Long> targets = new ArrayList<>();
        if (detail.optBoolean("isTransferRelatedProgram")) {
            sectionsOf(enrolment.optLong("batchId")).forEach(s -> targets.add(s.optLong("id")));
        } else {
            coursesOf(enrolment).stream().filter(c -> c.optLong("id") == detail.optLong("courseVariantId"))
                    .forEach(c -> targets.addAll(Store.ids(c.optJSONArray("sectionIds"))));
        }
        if (to == enrolment.optLong("sectionId") || !targets.contains(to)) {
            throw CallError.keyed(400, "invalid_request", "The section to transfer to is not available");
        }
        return submit(r, body, 5);
    }

    /** JSON body of a course withdrawal: one or more of the student's courses in the program. Stored as a request (see submit). */
    private JSONObject courseWithdrawalServiceRequest(Request r) throws JSONException {
        JSONObject body = r.jsonBody();
        JSONObject detail = detail(body);
        JSONObject enrolment = enrolmentInProgram(r.session, detail.optLong("programId"));
        List<Long> chosen = Store.ids(detail.optJSONArray("coursesId"));
        List<Long> courses = new ArrayList<>();
        if (enrolment != null) {
            coursesOf(enrolment).forEach(c -> courses.add(c.optLong("id")));
        }
        if (chosen.isEmpty() || !courses.containsAll(chosen)) {
            throw CallError.keyed(400, "invalid_request", "Please choose your courses to withdraw from");
        }
        return submit(r, body, 10);
    }

    /** JSON body of a program withdrawal: a program the student is enrolled for. Stored as a request (see submit). */
    private JSONObject programWithdrawalServiceRequest(Request r) throws JSONException {
        JSONObject body = r.jsonBody();
        JSONObject program = detail(body).optJSONObject("program");
        if (program == null || enrolmentInProgram(r.session, program.optLong("id")) == null) {
            throw CallError.keyed(400, "invalid_request", "This program is not yours");
        }
        return submit(r, body, 9);
    }

    /**
     * Stores the request of that type as "Pending", assigned to its setting's default assignee, and
     * answers {id, code}. Refused with [{key: message}]: a requester other than the current student
     * (403), a blank remark, another type's setting, a mandatory document without a path, more than
     * five voluntary documents.
     */
    private JSONObject submit(Request r, JSONObject body, long typeId) throws JSONException {
        long requesterId = store.requesterUserId(r.session);
        JSONObject requester = body.optJSONObject("requester");
        if (requester == null || requester.optLong("id") != requesterId) {
            throw CallError.keyed(403, "forbidden", "You can raise requests only for your own account");
        }
        if (body.optString("remarks").trim().isEmpty()) {
            throw CallError.keyed(400, "invalid_request", "Please give the reason for the request");
        }
        JSONObject setting = setting(typeId);
        JSONObject given = body.optJSONObject("serviceRequestSetting");
        if (setting == null || given == null || given.optLong("id") != setting.optLong("id")) {
            throw CallError.keyed(400, "invalid_request", "This request type is not available");
        }
        JSONArray documents = body.optJSONArray("documents");
        for (long rule : Store.ids(setting.optJSONArray("documentRules"))) {
            boolean uploaded = Store.rows(documents).stream().anyMatch(d -> d.optJSONObject("documentType") != null
                    && d.optJSONObject("documentType").optLong("id") == rule && !d.optString("path").trim().isEmpty());
            if (!uploaded) {
                throw CallError.keyed(400, "invalid_request", "Please upload the "
                        + store.byId("documentTypes", rule).optString("value"));
            }
        }
        JSONArray voluntary = body.optJSONArray("voluntaryDocuments");
        if (voluntary != null && voluntary.length() > MAX_VOLUNTARY_DOCUMENTS) {
            throw CallError.keyed(400, "invalid_request", "At most five voluntary documents can be added");
        }
        JSONObject user = store.byId("users", r.session.optLong("userId"));
        JSONObject stored = store.insert("serviceRequests", Store.obj(
                "requesterUserId", requesterId,
                "requesterType", store.roleOf(user, "parents") != null ? "PARENTS" : "STUDENT",
                "enteredByUserId", user.optLong("id"),
                "requestType", store.byId("requestTypes", typeId).optString("value"),
                "status", "Pending",
                "requestDate", body.optString("requestDate"),
                "assigneeFacultyId", setting.optLong("defaultAssigneeFacultyId"),
                "remarks", body.optString("remarks").trim(),
                "documents", documents == null ? new JSONArray() : documents,
                "voluntaryDocuments", voluntary == null ? new JSONArray() : voluntary,
                "detail", body.optJSONObject("detail")));
        stored.put("code", String.format(Locale.ENGLISH, "SR-%04d", stored.optLong("id")));
        return Store.obj("id", stored.optLong("id"), "code", stored.optString("code"));
    }

    private JSONObject setting(long requestTypeId) {
        return store.first("requestSettings", s -> s.optLong("requestTypeId") == requestTypeId);
    }

    private static JSONObject detail(JSONObject body) {
        JSONObject detail = body.optJSONObject("detail");
        if (detail == null) {
            throw CallError.keyed(400, "invalid_request", "The request has no details");
        }
        return detail;
    }

    /** The current enrolment of each of the current student's admissions. */
    private List<JSONObject> enrolments(JSONObject session) {
        List<JSONObject> list = new ArrayList<>();
        for (long id : Store.ids(store.currentStudent(session).optJSONArray("admissionIds"))) {
            JSONObject admission = store.byId("admissions", id);
            JSONObject enrolment = admission == null ? null : profiles.currentEnrolment(admission);
            if (enrolment != null && store.byId("batches", enrolment.optLong("batchId")) != null) {
                list.add(enrolment);
            }
        }
        return list;
    }

    private JSONObject enrolmentInBatch(JSONObject session, long batchId) {
        return enrolments(session).stream().filter(e -> e.optLong("batchId") == batchId).findFirst()
                .orElseThrow(() -> new CallError(400, "invalid_request"));
    }

    private JSONObject enrolmentInProgram(JSONObject session, long programId) {
        return enrolments(session).stream().filter(e -> programOf(e).optLong("id") == programId).findFirst().orElse(null);
    }

    private JSONObject programOf(JSONObject enrolment) {
        return store.byId("programs", store.byId("batches", enrolment.optLong("batchId")).optLong("programId"));
    }

    /** The course variants of the enrolment's batch taught in its section. */
    private List<JSONObject> coursesOf(JSONObject enrolment) {
        return store.where("sectionCourses", c -> c.optLong("batchId") == enrolment.optLong("batchId")
                && Store.ids(c.optJSONArray("sectionIds")).contains(enrolment.optLong("sectionId")));
    }

    /** The batch's sections: those of "sections" and the further ones of "transferSections". */
    private List<JSONObject> sectionsOf(long batchId) {
        List<JSONObject> list = new ArrayList<>(store.where("sections", s -> s.optLong("batchId") == batchId));
        list.addAll(store.where("transferSections", s -> s.optLong("batchId") == batchId));
        return list;
    }

    private String sectionName(long id) {
        JSONObject section = store.byId("sections", id);
        if (section == null) {
            section = store.byId("transferSections", id);
        }
        return section == null ? "" : section.optString("name");
    }
}
