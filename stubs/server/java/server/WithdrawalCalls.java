// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// Section transfer, withdraw from course and withdraw from program requests: the student's programs
// with their batch and section, the courses of a batch and the sections a course or a batch has, and
// each request's submission, stored like every transfer request (TransferCalls.submit) so that the
// request list shows it. They answer for the session's current student.
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WithdrawalCalls {
    private final Store store;
    private final Profiles profiles;
    private final TransferCalls transfers;

    private WithdrawalCalls(Store store) {
        this.store = store;
        this.profiles = new Profiles(store);
        this.transfers = new TransferCalls(store);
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
     * the target must be another section of the student's batch. Stored as a request (TransferCalls.submit).
     */
    private JSONObject sectionTransferServiceRequest(Request r) throws JSONException {
        return transfers.submit(r, 5, detail -> {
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
        });
    }

    /** JSON body of a course withdrawal: one or more of the student's courses in the program. Stored as a request (TransferCalls.submit). */
    private JSONObject courseWithdrawalServiceRequest(Request r) throws JSONException {
        return transfers.submit(r, 10, detail -> {
            JSONObject enrolment = enrolmentInProgram(r.session, detail.optLong("programId"));
            List<Long> chosen = Store.ids(detail.optJSONArray("coursesId"));
            List<Long> courses = new ArrayList<>();
            if (enrolment != null) {
                coursesOf(enrolment).forEach(c -> courses.add(c.optLong("id")));
            }
            if (chosen.isEmpty() || !courses.containsAll(chosen)) {
                throw CallError.keyed(400, "invalid_request", "Please choose your courses to withdraw from");
            }
        });
    }

    /** JSON body of a program withdrawal: a program the student is enrolled for. Stored as a request (TransferCalls.submit). */
    private JSONObject programWithdrawalServiceRequest(Request r) throws JSONException {
        return transfers.submit(r, 9, detail -> {
            JSONObject program = detail.optJSONObject("program");
            if (program == null || enrolmentInProgram(r.session, program.optLong("id")) == null) {
                throw CallError.keyed(400, "invalid_request", "This program is not yours");
            }
        });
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
