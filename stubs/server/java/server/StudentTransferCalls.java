// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// The student transfer request raised from My requests: its cascade (the student's programs; the
// campuses that take transfers, the programs a campus takes, a program's batches that run no shorter
// than the student's own, a batch's seat types), the student's father and the submission, stored like
// every transfer request (TransferCalls.submit).
package server;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StudentTransferCalls {
    private static final long STUDENT_TRANSFER = 6;

    private final Store store;
    private final TransferCalls transfers;

    private StudentTransferCalls(Store store) {
        this.store = store;
        this.transfers = new TransferCalls(store);
    }

    static void register(AcademiaServer server, Store store) {
        StudentTransferCalls c = new StudentTransferCalls(store);
        server.secured("fromProgram", c::fromProgram);
        server.secured("myRequestAcademyLocation", c::myRequestAcademyLocation);
        server.secured("toProgram", c::toProgram);
        server.secured("ptBatch", c::ptBatch);
        server.secured("sttSeatType", c::sttSeatType);
        server.secured("sttFindFather", c::sttFindFather);
        server.rest("studentTransferServiceRequest", c::studentTransferServiceRequest);
    }

    /** A period's last day as yyyy-MM-dd (endMonthOffset months from now, month end); "" for no period. */
    static String endDate(JSONObject period) {
        return period == null ? "" : monthEnd(period).toString();
    }

    private static LocalDate monthEnd(JSONObject period) {
        return YearMonth.now().plusMonths(period.optLong("endMonthOffset")).atEndOfMonth();
    }

    /** No params: {whatever:[{id, value, code}]}, the programs the student is enrolled for. */
    private JSONObject fromProgram(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject program : transfers.programs(r.session)) {
            list.put(Store.obj("id", program.optLong("id"), "value", program.optString("name"),
                    "code", program.optString("name")));
        }
        return Store.obj("whatever", list);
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

    /** Param academyLocationId (a campus that takes transfers, else 400): {whatever:[{id, value, code}]}, its programs. */
    private JSONObject toProgram(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (long id : offered(r.longParam("academyLocationId"))) {
            JSONObject program = store.byId("programs", id);
            if (program != null) {
                list.put(Store.obj("id", id, "value", program.optString("name"), "code", program.optString("name")));
            }
        }
        return Store.obj("whatever", list);
    }

    /**
     * Params programId and batchEndDate (yyyy-MM-dd, the student's batch's last day; else 400):
     * {whatever:[{id, value}]}, the program's batches whose period ends no earlier.
     */
    private JSONObject ptBatch(Request r) throws JSONException {
        long programId = r.longParam("programId");
        LocalDate end;
        try {
            end = LocalDate.parse(r.required("batchEndDate").trim());
        } catch (DateTimeParseException e) {
            throw new CallError(400, "invalid_request");
        }
        JSONArray list = new JSONArray();
        for (JSONObject batch : store.where("batches", b -> b.optLong("programId") == programId)) {
            JSONObject period = store.byId("periods", batch.optLong("periodId"));
            if (period != null && !monthEnd(period).isBefore(end)) {
                list.put(Store.obj("id", batch.optLong("id"), "value", batch.optString("printName")));
            }
        }
        return Store.obj("whatever", list);
    }

    /** Param batchId: {whatever:[{id, value}]}, the seat types the batch takes. */
    private JSONObject sttSeatType(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (long id : seatTypes(r.longParam("batchId"))) {
            JSONObject seatType = store.byId("seatTypes", id);
            if (seatType != null) {
                list.put(Store.obj("id", id, "value", seatType.optString("name")));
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
            if (!seatTypes(batch.optLong("id")).contains(detail.optLong("toSeatType"))) {
                throw CallError.keyed(400, "invalid_request", "This seat type is not offered in the batch");
            }
            JSONObject parent = body.optJSONObject("parentsId");
            if (parent != null && parent.optLong("id") != father(studentId)) {
                throw CallError.keyed(400, "invalid_request", "The parent named is not the student's father");
            }
        });
    }

    /** The programs the campus takes transfers into; 400 for a campus that takes none. */
    private List<Long> offered(long campusId) {
        JSONObject row = store.first("transferPrograms", t -> t.optLong("campusId") == campusId);
        if (row == null) {
            throw new CallError(400, "invalid_request");
        }
        return Store.ids(row.optJSONArray("programIds"));
    }

    private List<Long> seatTypes(long batchId) {
        JSONObject row = store.first("batchSeatTypes", t -> t.optLong("batchId") == batchId);
        return Store.ids(row == null ? null : row.optJSONArray("seatTypeIds"));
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
