// Stand-in for the academy's server: the school leaving request raised from My requests. A program's
// notice terms that have not ended (with their last day) and the submission, stored like every
// transfer request (TransferCalls.submit). The reasons for leaving are the "ReasonForLeaving"
// dropdown (DashboardCalls.dropdownValue).
package server;

import java.time.LocalDate;
import java.time.ZoneId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SchoolLeavingCalls {
    private static final long SCHOOL_LEAVING = 7;

    private final Store store;
    private final TransferCalls transfers;

    private SchoolLeavingCalls(Store store) {
        this.store = store;
        this.transfers = new TransferCalls(store);
    }

    static void register(AcademiaServer server, Store store) {
        SchoolLeavingCalls c = new SchoolLeavingCalls(store);
        server.secured("noticeTerm", c::noticeTerm);
        server.rest("schoolLeavingServiceRequest", c::schoolLeavingServiceRequest);
    }

    /**
     * Param programId (one the student is enrolled for, else 400): {whatever:[{id, printName,
     * endDate}]}, the program's notice terms that have not ended; endDate is the term's last day
     * (epoch milliseconds, local midnight).
     */
    private JSONObject noticeTerm(Request r) throws JSONException {
        long programId = r.longParam("programId");
        if (transfers.programs(r.session).stream().noneMatch(p -> p.optLong("id") == programId)) {
            throw new CallError(400, "invalid_request");
        }
        JSONArray list = new JSONArray();
        for (JSONObject term : store.where("noticeTerms", t -> open(t, programId))) {
            list.put(Store.obj("id", term.optLong("id"), "printName", term.optString("printName"),
                    "endDate", ProgramTransferCalls.monthEnd(term).atStartOfDay(ZoneId.systemDefault())
                            .toInstant().toEpochMilli()));
        }
        return Store.obj("whatever", list);
    }

    /**
     * JSON body of a school leaving request: refused with [{key: message}] when it names no school,
     * its reason is not one of the reasons for leaving, its program is not one the student is
     * enrolled for, or its notice term is not an open term of that program; else stored
     * (TransferCalls.submit).
     */
    private JSONObject schoolLeavingServiceRequest(Request r) throws JSONException {
        return transfers.submit(r, SCHOOL_LEAVING, detail -> {
            if (detail.optString("schoolLeavingTo").trim().isEmpty()) {
                throw CallError.keyed(400, "invalid_request", "Please name the school you are leaving to");
            }
            JSONObject reason = detail.optJSONObject("reasonForLeaving");
            JSONObject reasons = store.first("dropdowns", d -> d.optString("code").equals("ReasonForLeaving"));
            long reasonId = reason == null ? 0 : reason.optLong("id");
            if (reasonId == 0 || reasons == null
                    || Store.rows(reasons.optJSONArray("rows")).stream().noneMatch(row -> row.optLong("id") == reasonId)) {
                throw CallError.keyed(400, "invalid_request", "Please choose a reason for leaving");
            }
            long programId = detail.optLong("programId");
            if (transfers.programs(r.session).stream().noneMatch(p -> p.optLong("id") == programId)) {
                throw CallError.keyed(400, "invalid_request", "You are not enrolled in this program");
            }
            JSONObject term = store.byId("noticeTerms", detail.optLong("noticeTermId"));
            if (term == null || !open(term, programId)) {
                throw CallError.keyed(400, "invalid_request", "This notice term is no longer open");
            }
        });
    }

    /** Whether the term is the program's and has not ended. */
    private static boolean open(JSONObject term, long programId) {
        return term.optLong("programId") == programId && !ProgramTransferCalls.monthEnd(term).isBefore(LocalDate.now());
    }
}
