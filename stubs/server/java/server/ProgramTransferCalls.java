// Stand-in for the academy's server: the program transfer request raised from My requests. Its
// cascade (the student's programs; the programs the student's campus takes transfers into; a
// program's batches that run no shorter than the student's own; a batch's seat types) and the
// submission, stored like every transfer request (TransferCalls.submit).
package server;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ProgramTransferCalls {
    private static final long PROGRAM_TRANSFER = 3;

    private final Store store;
    private final Profiles profiles;
    private final TransferCalls transfers;

    ProgramTransferCalls(Store store) {
        this.store = store;
        this.profiles = new Profiles(store);
        this.transfers = new TransferCalls(store);
    }

    static void register(AcademiaServer server, Store store) {
        ProgramTransferCalls c = new ProgramTransferCalls(store);
        server.secured("fromProgram", c::fromProgram);
        server.secured("toProgram", c::toProgram);
        server.secured("ptBatch", c::ptBatch);
        server.secured("ptSeatType", c::ptSeatType);
        // Student transfer asks for a batch's seat types under its own name.
        server.secured("sttSeatType", c::ptSeatType);
        server.rest("programTransferServiceRequest", c::programTransferServiceRequest);
    }

    /** The last day of the month endMonthOffset months from now (as the periods count them). */
    static LocalDate monthEnd(JSONObject row) {
        return YearMonth.now().plusMonths(row.optLong("endMonthOffset")).atEndOfMonth();
    }

    /** A period's last day as yyyy-MM-dd; "" for no period. */
    static String endDate(JSONObject period) {
        return period == null ? "" : monthEnd(period).toString();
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

    /**
     * Param academyLocationId (a campus of the student's admissions, else 400): {whatever:[{id,
     * value, code}]}, the programs that campus takes transfers into.
     */
    private JSONObject toProgram(Request r) throws JSONException {
        long campusId = r.longParam("academyLocationId");
        if (!campuses(r.session).contains(campusId)) {
            throw new CallError(400, "invalid_request");
        }
        JSONArray list = new JSONArray();
        for (long id : offered(campusId)) {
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
    private JSONObject ptSeatType(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (long id : seatTypes(r.longParam("batchId"))) {
            JSONObject seatType = store.byId("seatTypes", id);
            if (seatType != null) {
                list.put(Store.obj("id", id, "value", seatType.optString("name")));
            }
        }
        return Store.obj("whatever", list);
    }

    /**
     * JSON body of a program transfer: refused with [{key: message}] when its from program is not
     * one the student is enrolled for, its to program is the same or not taken by the student's
     * campuses, its batch is not of that program, or the batch does not take its seat type; else
     * stored (TransferCalls.submit).
     */
    private JSONObject programTransferServiceRequest(Request r) throws JSONException {
        return transfers.submit(r, PROGRAM_TRANSFER, detail -> {
            long from = detail.optLong("fromProgramId");
            long to = detail.optLong("toProgramId");
            if (transfers.programs(r.session).stream().noneMatch(p -> p.optLong("id") == from)) {
                throw CallError.keyed(400, "invalid_request", "You are not enrolled in this program");
            }
            Set<Long> offered = new LinkedHashSet<>();
            for (long campusId : campuses(r.session)) {
                offered.addAll(offered(campusId));
            }
            if (to == from || !offered.contains(to)) {
                throw CallError.keyed(400, "invalid_request", "Please choose another program to transfer to");
            }
            JSONObject batch = store.byId("batches", detail.optLong("toBatchId"));
            if (batch == null || batch.optLong("programId") != to) {
                throw CallError.keyed(400, "invalid_request", "This batch is not of the program");
            }
            if (!seatTypes(batch.optLong("id")).contains(detail.optLong("toSeatTypeId"))) {
                throw CallError.keyed(400, "invalid_request", "This seat type is not offered in the batch");
            }
        });
    }

    /** The campuses of the current student's admissions. */
    private Set<Long> campuses(JSONObject session) {
        Set<Long> ids = new LinkedHashSet<>();
        for (long id : Store.ids(store.currentStudent(session).optJSONArray("admissionIds"))) {
            JSONObject admission = store.byId("admissions", id);
            JSONObject campus = admission == null ? null : profiles.campusOf(admission);
            if (campus != null) {
                ids.add(campus.optLong("id"));
            }
        }
        return ids;
    }

    /** The programs the campus takes transfers into. */
    private List<Long> offered(long campusId) {
        JSONObject row = store.first("transferPrograms", t -> t.optLong("campusId") == campusId);
        return Store.ids(row == null ? null : row.optJSONArray("programIds"));
    }

    List<Long> seatTypes(long batchId) {
        JSONObject row = store.first("batchSeatTypes", t -> t.optLong("batchId") == batchId);
        return Store.ids(row == null ? null : row.optJSONArray("seatTypeIds"));
    }
}
