// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// Transfer requests raised from My requests: a request type's basic details (its setting's assignee,
// approver and mandatory document types), the course transfer's cascade (the student's programs, a
// program's courses, the courses it can move to), the scholarships open for requests and the submissions, each stored as a "Pending"
// request of the current student so that the request list shows it.
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TransferCalls {
    private static final long COURSE_TRANSFER = 4;
    private static final long SCHOLARSHIP = 8;

    private final Store store;
    private final Profiles profiles;

    TransferCalls(Store store) {
        this.store = store;
        this.profiles = new Profiles(store);
    }

    static void register(AcademiaServer server, Store store) {
        TransferCalls c = new TransferCalls(store);
        server.secured("requesterAddBasicDetails", c::requesterAddBasicDetails);
        server.secured("ctFromProgram", c::ctFromProgram);
        server.secured("ctFromCourse", c::ctFromCourse);
        server.secured("ctToCourse", c::ctToCourse);
        server.rest("courseTransferServiceRequest", c::courseTransferServiceRequest);
        server.secured("scholarshipName", c::scholarshipName);
        server.rest("scholarshipServiceRequest", c::scholarshipServiceRequest);
    }

    /**
     * Param requestTypeId (a request type with a setting, else 400): {id (its service request setting),
     * defaultAssignee {id, value} (absent when it has none), documentRules [{documentType {id, value}}],
     * serviceRequestProgramGroupConfig [{defaultAssignee {id}, defaultApprover {id}}]}.
     */
    private JSONObject requesterAddBasicDetails(Request r) throws JSONException {
        JSONObject setting = setting(r.longParam("requestTypeId"));
        if (setting == null) {
            throw new CallError(400, "invalid_request");
        }
        JSONObject answer = Store.obj("id", setting.optLong("id"));
        long assignee = setting.optLong("defaultAssigneeFacultyId");
        String name = store.facultyName(assignee);
        if (!name.isEmpty()) {
            answer.put("defaultAssignee", Store.obj("id", assignee, "value", name));
        }
        answer.put("documentRules", store.documentRules(setting.optJSONArray("documentRules")));
        JSONArray config = new JSONArray();
        if (assignee > 0) {
            config.put(Store.obj("defaultAssignee", Store.obj("id", assignee),
                    "defaultApprover", Store.obj("id", setting.optLong("defaultApproverFacultyId"))));
        }
        answer.put("serviceRequestProgramGroupConfig", config);
        return answer;
    }

    /** No params: {whatever:[{id, value, code}]}, the programs the student is enrolled for. */
    private JSONObject ctFromProgram(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject program : programs(r.session)) {
            list.put(Store.obj("id", program.optLong("id"), "value", program.optString("name"),
                    "code", program.optString("name")));
        }
        return Store.obj("whatever", list);
    }

    /** Param programId (one the student is enrolled for, else 400): {whatever:[{id, value, code}]}, its courses. */
    private JSONObject ctFromCourse(Request r) throws JSONException {
        return courses(program(r), -1);
    }

    /** Params programId and courseId (one of its courses, else 400): {whatever:[{id, value, code}]}, its other courses. */
    private JSONObject ctToCourse(Request r) throws JSONException {
        long programId = program(r);
        long courseId = r.longParam("courseId");
        if (course(programId, courseId) == null) {
            throw new CallError(400, "invalid_request");
        }
        return courses(programId, courseId);
    }

    /**
     * JSON body of a course transfer: refused with [{key: message}] when its program is not one the
     * student is enrolled for or its courses are not two different courses of that program; else
     * stored like every transfer request (see submit).
     */
    private JSONObject courseTransferServiceRequest(Request r) throws JSONException {
        return submit(r, COURSE_TRANSFER, detail -> {
            long programId = detail.optLong("programId");
            if (programs(r.session).stream().noneMatch(p -> p.optLong("id") == programId)) {
                throw CallError.keyed(400, "invalid_request", "You are not enrolled in this program");
            }
            if (course(programId, detail.optLong("fromCourseId")) == null
                    || course(programId, detail.optLong("toCourseId")) == null
                    || detail.optLong("fromCourseId") == detail.optLong("toCourseId")) {
                throw CallError.keyed(400, "invalid_request", "Please choose two different courses of the program");
            }
        });
    }

    /** No params: {whatever:[{id, scholarshipName, amount, scholarshipAmountType}]}, the scholarships open for requests. */
    private JSONObject scholarshipName(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject scholarship : store.where("scholarships", s -> s.optBoolean("open"))) {
            list.put(Store.obj("id", scholarship.optLong("id"), "scholarshipName", scholarship.optString("name"),
                    "amount", scholarship.optString("amount"), "scholarshipAmountType", scholarship.optString("amountType")));
        }
        return Store.obj("whatever", list);
    }

    /**
     * JSON body of a scholarship request: refused with [{key: message}] when its scholarship is not
     * open for requests or the amount is not the scholarship's; else stored (see submit).
     */
    private JSONObject scholarshipServiceRequest(Request r) throws JSONException {
        return submit(r, SCHOLARSHIP, detail -> {
            JSONObject scholarship = store.byId("scholarships", detail.optLong("scholarshipId"));
            if (scholarship == null || !scholarship.optBoolean("open")) {
                throw CallError.keyed(400, "invalid_request", "This scholarship is not open for requests");
            }
            if (!scholarship.optString("amount").equals(detail.optString("scholarshipAmount"))) {
                throw CallError.keyed(400, "invalid_request", "The scholarship amount has changed");
            }
        });
    }

    interface DetailCheck {
        void check(JSONObject detail) throws JSONException;
    }

    /**
     * Stores a transfer request of the given type for the current student as "Pending", assigned to
     * its setting's assignee, and answers {id, code}. Refused with [{key: message}]: a requester
     * other than the current student (403), a blank remark, a setting other than the type's, a
     * mandatory document type without an uploaded path, more than five voluntary documents, and
     * whatever the type's own check refuses.
     */
    JSONObject submit(Request r, long typeId, DetailCheck check) throws JSONException {
        JSONObject body = r.jsonBody();
        long requesterId = store.requesterUserId(r.session);
        JSONObject requester = body.optJSONObject("requester");
        if (requester == null || requester.optLong("id") != requesterId) {
            throw CallError.keyed(403, "forbidden", "You can raise requests only for your own account");
        }
        if (body.optString("remarks").trim().isEmpty()) {
            throw CallError.keyed(400, "invalid_request", "Please give the reason for the request");
        }
        JSONObject setting = setting(typeId);
        JSONObject sent = body.optJSONObject("serviceRequestSetting");
        if (setting == null || sent == null || sent.optLong("id") != setting.optLong("id")) {
            throw CallError.keyed(400, "invalid_request", "This request type is not available");
        }
        store.checkDocuments(setting.optJSONArray("documentRules"), body);
        JSONObject detail = body.optJSONObject("detail");
        if (detail == null) {
            throw CallError.keyed(400, "invalid_request", "The request has no details");
        }
        check.check(detail);
        return store.storeRequest(r.session, requesterId, store.byId("requestTypes", typeId).optString("value"),
                body.optString("requestDate"), setting.optLong("defaultAssigneeFacultyId"), body, detail);
    }

    private JSONObject setting(long requestTypeId) {
        return store.first("requestSettings", s -> s.optLong("requestTypeId") == requestTypeId);
    }

    /** The programs of the current enrolments of the current student's admissions. */
    List<JSONObject> programs(JSONObject session) {
        List<JSONObject> list = new ArrayList<>();
        for (long id : Store.ids(store.currentStudent(session).optJSONArray("admissionIds"))) {
            JSONObject admission = store.byId("admissions", id);
            JSONObject enrolment = admission == null ? null : profiles.currentEnrolment(admission);
            JSONObject batch = enrolment == null ? null : store.byId("batches", enrolment.optLong("batchId"));
            JSONObject program = batch == null ? null : store.byId("programs", batch.optLong("programId"));
            if (program != null) {
                list.add(program);
            }
        }
        return list;
    }

    /** Param programId, one of the student's programs, else 400. */
    private long program(Request r) {
        long programId = r.longParam("programId");
        if (programs(r.session).stream().noneMatch(p -> p.optLong("id") == programId)) {
            throw new CallError(400, "invalid_request");
        }
        return programId;
    }

    private JSONObject course(long programId, long courseId) {
        return store.first("transferCourses", c -> c.optLong("id") == courseId && c.optLong("programId") == programId);
    }

    /** {whatever:[{id, value, code}]}: the program's courses other than the one left out. */
    private JSONObject courses(long programId, long leftOut) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject course : store.where("transferCourses",
                c -> c.optLong("programId") == programId && c.optLong("id") != leftOut)) {
            list.put(Store.obj("id", course.optLong("id"), "value", course.optString("name"),
                    "code", course.optString("code")));
        }
        return Store.obj("whatever", list);
    }
}
