// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// The student transfer request raised from My requests: the campuses that take transfers, the
// student's father and the submission, stored like every transfer request
// (TransferCalls.submit). The rest of its cascade is program transfer's: fromProgram, toProgram,
// ptBatch and a batch's seat types (ProgramTransferCalls).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StudentTransferCalls {
    private static final long STUDENT_TRANSFER = 6;

    private final Store store;
    private final TransferCalls transfers;
    private final ProgramTransferCalls programTransfers;

    private StudentTransferCalls(Store store) {
        this.store = store;
        this.transfers = new TransferCalls(store);
        this.programTransfers = new ProgramTransferCalls(store);
    }

    static void register(AcademiaServer server, Store store) {
        StudentTransferCalls c = new StudentTransferCalls(store);
        server.secured("myRequestAcademyLocation", c::myRequestAcademyLocation);
        server.secured("sttFindFather", c::sttFindFather);
        server.rest("studentTransferServiceRequest", c::studentTransferServiceRequest);
    }

    /** No params: {whatever:[{id, value}]}, the campuses that take transfers. */
    private JSONObject myRequestAcademyLocation(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject row : store.rows("transferPrograms")) {
            JSONObject campus = store.byId("campuses", row.optLong("campusId"));
            if (campus != null) {
                list.put(Store.obj("id", campus.optLong("id"), "value", campus.optString("name")));
            }
        }
        return Store.obj("whatever", list);
    }

    /** No params: {whetherCheckedIn}, the user id of the current student's father (0 for none). */
    private JSONObject sttFindFather(Request r) throws JSONException {
        return Store.obj("whetherCheckedIn", father(store.currentStudent(r.session).optLong("id")));
    }

    /**
     * JSON body of a student transfer: refused with [{key: message}] when its from program is not
     * one the student is enrolled for, its campus does not take its to program, its batch is not of
     * that program or is the student's own, the batch does not take its seat type, or the parent
     * named is not the student's father; else stored (TransferCalls.submit).
     */
    private JSONObject studentTransferServiceRequest(Request r) throws JSONException {
        long studentId = store.currentStudent(r.session).optLong("id");
        JSONObject body = r.jsonBody();
        return transfers.submit(r, STUDENT_TRANSFER, detail -> {
            long from = detail.optLong("fromProgramId");
            if (transfers.programs(r.session).stream().noneMatch(p -> p.optLong("id") == from)) {
                throw CallError.keyed(400, "invalid_request", "You are not enrolled in this program");
            }
            long to = detail.optLong("toProgramId");
            JSONObject campus = store.first("transferPrograms", t -> t.optLong("campusId") == detail.optLong("toALId"));
            if (campus == null || !Store.ids(campus.optJSONArray("programIds")).contains(to)) {
                throw CallError.keyed(400, "invalid_request", "This academy location does not take the program");
            }
            JSONObject batch = store.byId("batches", detail.optLong("toBatchId"));
            if (batch == null || batch.optLong("programId") != to || ownBatch(studentId, batch.optLong("id"))) {
                throw CallError.keyed(400, "invalid_request", "Please choose another batch of the program");
            }
            if (!programTransfers.seatTypes(batch.optLong("id")).contains(detail.optLong("toSeatType"))) {
                throw CallError.keyed(400, "invalid_request", "This seat type is not offered in the batch");
            }
            JSONObject parent = body.optJSONObject("parentsId");
            if (parent != null && parent.optLong("id") != father(studentId)) {
                throw CallError.keyed(400, "invalid_request", "The parent named is not the student's father");
            }
        });
    }

    private long father(long studentId) {
        JSONObject father = store.first("parents", p -> "FATHER".equals(p.optString("relation"))
                && Store.ids(p.optJSONArray("studentIds")).contains(studentId));
        JSONObject user = father == null ? null : store.userOfPerson(father.optLong("personId"));
        return user == null ? 0 : user.optLong("id");
    }

    private boolean ownBatch(long studentId, long batchId) {
        JSONObject student = store.byId("students", studentId);
        for (long id : Store.ids(student.optJSONArray("admissionIds"))) {
            JSONObject admission = store.byId("admissions", id);
            for (JSONObject enrolment : Store.rows(admission == null ? null : admission.optJSONArray("enrolments"))) {
                if (enrolment.optBoolean("current") && enrolment.optLong("batchId") == batchId) {
                    return true;
                }
            }
        }
        return false;
    }
}
