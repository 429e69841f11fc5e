// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// The calls of Services: the services a student takes (current = opted in, past = opted out), the
// fee cascade a new one is priced by (service -> fee plans -> rules -> stages -> the sum of the
// stage's fee heads), the duplicate check, creating and updating a service, and the student's
// hostel allotment with its document. Services belong to a person (the session's current
// student's); a hostel allotment to a student. Dates are yyyy-MM-dd; lists answer ms at the
// start of the day (server's time zone).
package server;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ServicesCalls {
    private final Store store;

    private ServicesCalls(Store store) {
        this.store = store;
    }

    static void register(AcademiaServer server, Store store) {
        ServicesCalls c = new ServicesCalls(store);
        server.secured("studentServices", c::studentServices);
        server.secured("serviceName", r -> choices(store.rows("services")));
        server.secured("feePlanAmountDetails", r -> c.childrenOf("feePlans", "serviceId", r.longParam("serviceId")));
        server.secured("feePlan", r -> c.childrenOf("feePlanRules", "feePlanId", r.longParam("feePlanId")));
        server.secured("feePlanRule", r -> c.childrenOf("feePlanRules", "feePlanId", r.longParam("feePlanId")));
        server.secured("feePlanStage", r -> c.childrenOf("feePlanStages", "feePlanRuleId", r.longParam("feePlanRuleId")));
        server.secured("feePlanAmount", c::feePlanAmount);
        server.secured("checkPersonCovered", c::checkPersonCovered);
        server.secured("checkPersonCovered2", c::checkPersonCovered);
        server.secured("createService", c::createService);
        server.secured("updateService", c::updateService);
        server.secured("hostelDetails", c::hostelDetails);
        server.secured("hostelDetailsDoc", c::hostelDetailsDoc);
    }

    /** {whatever:[{id, value}]}: the rows' ids and names. */
    private static JSONObject choices(List<JSONObject> rows) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) {
            list.put(Store.obj("id", row.optLong("id"), "value", row.optString("name")));
        }
        return Store.obj("whatever", list);
    }

    /** {whatever:[{id, value}]}: the rows of table whose parent key is parentId (a service's plans, a plan's rules, a rule's stages). */
    private JSONObject childrenOf(String table, String parentKey, long parentId) throws JSONException {
        return choices(store.where(table, row -> row.optLong(parentKey) == parentId));
    }

    /** Param feePlanStageId: {whatever:[{sumofFeeStageHeadAmount}]}, the sum of the stage's fee heads; none for an unknown stage. */
    private JSONObject feePlanAmount(Request r) throws JSONException {
        JSONObject stage = store.byId("feePlanStages", r.longParam("feePlanStageId"));
        JSONArray list = new JSONArray();
        if (stage != null) {
            double sum = 0;
            for (JSONObject head : Store.rows(stage.optJSONArray("heads"))) {
                sum += head.optDouble("amount", 0);
            }
            list.put(Store.obj("sumofFeeStageHeadAmount", sum));
        }
        return Store.obj("whatever", list);
    }

    /**
     * Param serviceStatus "current" (opted in) or "past" (opted out), else 400: {whatever:[{id,
     * version, serviceName, serviceNameId, startDate, endDate (ms), feePlan, feePlanId,
     * feePlanRuleId, feePlanRuleStage, feePlanRuleStageId, amountToBePaid, remark}]}, the current
     * student's, by start date.
     */
    private JSONObject studentServices(Request r) throws JSONException {
        String status = r.required("serviceStatus");
        if (!status.equals("current") && !status.equals("past")) {
            throw new CallError(400, "invalid_request");
        }
        boolean opted = status.equals("current");
        long personId = personId(r.session);
        List<JSONObject> rows = store.where("studentServices",
                s -> s.optLong("personId") == personId && s.optBoolean("isOpted") == opted);
        rows.sort((a, b) -> a.optString("fromDate").compareTo(b.optString("fromDate")));
        JSONArray list = new JSONArray();
        for (JSONObject s : rows) {
            JSONObject service = store.byId("services", s.optLong("serviceId"));
            JSONObject plan = store.byId("feePlans", s.optLong("feePlanId"));
            JSONObject stage = store.byId("feePlanStages", s.optLong("feePlanRuleStageId"));
            list.put(Store.obj("id", s.optLong("id"), "version", s.optLong("version"),
                    "serviceName", service == null ? "" : service.optString("name"),
                    "serviceNameId", s.optLong("serviceId"),
                    "startDate", millis(s.optString("fromDate")), "endDate", millis(s.optString("tillDate")),
                    "feePlan", plan == null ? "" : plan.optString("name"), "feePlanId", s.optLong("feePlanId"),
                    "feePlanRuleId", stage == null ? 0 : stage.optLong("feePlanRuleId"),
                    "feePlanRuleStage", stage == null ? "" : stage.optString("name"),
                    "feePlanRuleStageId", s.optLong("feePlanRuleStageId"),
                    "amountToBePaid", s.optDouble("amountToBePaid", 0), "remark", s.optString("remarks")));
        }
        return Store.obj("whatever", list);
    }

    /**
     * Param jsonData, a service body (see service()): {success}, false when the person is already
     * covered: another opted-in record of the same service whose dates overlap these.
     */
    private JSONObject checkPersonCovered(Request r) throws JSONException {
        JSONObject s = service(r);
        return Store.obj("success", !covered(s));
    }

    /** Param jsonData, a new service body: stores it (version 0); {success}, false for a duplicate. */
    private JSONObject createService(Request r) throws JSONException {
        JSONObject s = service(r);
        if (covered(s)) {
            return Store.obj("success", false);
        }
        s.remove("id");
        s.put("version", 0);
        store.insert("studentServices", s);
        return Store.obj("success", true);
    }

    /**
     * Param jsonData, the body of a stored service of the person (else 404) with its version:
     * replaces it and raises the version; {success}, false when the version is not the stored one
     * (changed meanwhile) or the change makes a duplicate.
     */
    private JSONObject updateService(Request r) throws JSONException {
        JSONObject s = service(r);
        JSONObject stored = store.byId("studentServices", s.optLong("id", -1));
        if (stored == null || stored.optLong("personId") != s.optLong("personId")) {
            throw new CallError(404, "service_not_found");
        }
        if (stored.optLong("version") != s.optLong("version", -1) || covered(s)) {
            return Store.obj("success", false);
        }
        for (String key : new String[]{"serviceId", "feePlanId", "feePlanRuleStageId", "fromDate", "tillDate",
                "amountToBePaid", "isOpted", "remarks", "billedUserType"}) {
            stored.put(key, s.get(key));
        }
        stored.put("version", stored.optLong("version") + 1);
        return Store.obj("success", true);
    }

    /**
     * The body the app posts as jsonData: {id, version (strings, "" for a new one), billedUserType,
     * service:{id}, fromDate, tillDate, feePlan:{id}, feePlanRuleStage:{id (the stage)},
     * amountToBePaid, isOpted, remarks, person:{id}}, as a row of studentServices. 403 for another
     * person than the current student; 400 for a plan not of the service, a stage not of the plan,
     * bad dates (or the start after the end) or a bad amount.
     */
    private JSONObject service(Request r) throws JSONException {
        JSONObject body;
        try {
            body = new JSONObject(r.required("jsonData"));
        } catch (JSONException e) {
            throw new CallError(400, "invalid_request");
        }
        long personId = body.optJSONObject("person") == null ? -1 : body.getJSONObject("person").optLong("id", -1);
        if (personId != personId(r.session)) {
            throw new CallError(403, "forbidden");
        }
        long serviceId = idOf(body, "service");
        long planId = idOf(body, "feePlan");
        long stageId = idOf(body, "feePlanRuleStage");
        JSONObject plan = store.byId("feePlans", planId);
        JSONObject stage = store.byId("feePlanStages", stageId);
        JSONObject rule = stage == null ? null : store.byId("feePlanRules", stage.optLong("feePlanRuleId"));
        if (store.byId("services", serviceId) == null || plan == null || plan.optLong("serviceId") != serviceId
                || rule == null || rule.optLong("feePlanId") != planId) {
            throw new CallError(400, "invalid_request");
        }
        String from = body.optString("fromDate");
        String till = body.optString("tillDate");
        double amount;
        try {
            if (LocalDate.parse(from).isAfter(LocalDate.parse(till))) {
                throw new CallError(400, "invalid_request");
            }
            amount = Double.parseDouble(body.optString("amountToBePaid").trim());
        } catch (DateTimeParseException | NumberFormatException e) {
            throw new CallError(400, "invalid_request");
        }
        JSONObject row = Store.obj("personId", personId, "serviceId", serviceId, "feePlanId", planId,
                "feePlanRuleStageId", stageId, "fromDate", from, "tillDate", till, "amountToBePaid", amount,
                "isOpted", body.optBoolean("isOpted"), "remarks", body.optString("remarks"),
                "billedUserType", body.optString("billedUserType"));
        String id = body.optString("id").trim();
        if (!id.isEmpty()) {
            try {
                row.put("id", Long.parseLong(id));
                row.put("version", Long.parseLong(body.optString("version").trim()));
            } catch (NumberFormatException e) {
                throw new CallError(400, "invalid_request");
            }
        }
        return row;
    }

    private static long idOf(JSONObject body, String key) {
        JSONObject ref = body.optJSONObject(key);
        return ref == null ? -1 : ref.optLong("id", -1);
    }

    /** Whether an opted-in service s would duplicate another opted-in record of the same person and service over overlapping dates. */
    private boolean covered(JSONObject s) {
        if (!s.optBoolean("isOpted")) {
            return false;
        }
        LocalDate from = LocalDate.parse(s.optString("fromDate"));
        LocalDate till = LocalDate.parse(s.optString("tillDate"));
        long id = s.optLong("id", -1);
        for (JSONObject other : store.where("studentServices", o -> o.optLong("personId") == s.optLong("personId")
                && o.optLong("serviceId") == s.optLong("serviceId") && o.optBoolean("isOpted") && o.optLong("id") != id)) {
            if (!LocalDate.parse(other.optString("fromDate")).isAfter(till)
                    && !LocalDate.parse(other.optString("tillDate")).isBefore(from)) {
                return true;
            }
        }
        return false;
    }

    /**
     * No params: {whatever:[allotment]}, the current student's hostel allotments, the latest first
     * (none without one): hostelCode, hostelName, buildingCode, buildingName, floorNo, roomNo,
     * roomType, bedNo, allotmentDate, allottedBy, status, checkInDate, checkOutDate, checkInRemark,
     * documentId, encryptedDocId.
     */
    private JSONObject hostelDetails(Request r) throws JSONException {
        List<JSONObject> rows = allotments(r.session);
        rows.sort((a, b) -> b.optString("allotmentDate").compareTo(a.optString("allotmentDate")));
        JSONArray list = new JSONArray();
        for (JSONObject a : rows) {
            JSONObject out = new JSONObject();
            for (String key : new String[]{"hostelCode", "hostelName", "buildingCode", "buildingName", "floorNo",
                    "roomNo", "roomType", "bedNo", "allotmentDate", "allottedBy", "status", "checkInDate",
                    "checkOutDate", "checkInRemark", "documentId", "encryptedDocId"}) {
                out.put(key, a.optString(key));
            }
            list.put(out);
        }
        return Store.obj("whatever", list);
    }

    /** Param documentId, of one of the current student's allotments (else 404): {name, path}, its document. */
    private JSONObject hostelDetailsDoc(Request r) throws JSONException {
        String documentId = r.required("documentId");
        for (JSONObject a : allotments(r.session)) {
            if (a.optString("documentId").equals(documentId)) {
                JSONObject document = store.first("documents",
                        d -> d.optString("id").equals(a.optString("encryptedDocId")));
                if (document != null) {
                    return Store.obj("name", document.optString("name"), "path", document.optString("path"));
                }
            }
        }
        throw new CallError(404, "document_not_found");
    }

    private List<JSONObject> allotments(JSONObject session) {
        long studentId = session.optLong("studentId", -1);
        return new ArrayList<>(store.where("hostelAllotments", a -> a.optLong("studentId") == studentId));
    }

    /** The person of the session's current student (-1 without one). */
    private long personId(JSONObject session) {
        JSONObject student = store.byId("students", session.optLong("studentId", -1));
        return student == null ? -1 : student.optLong("personId", -1);
    }

    private static long millis(String date) {
        try {
            return LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            return 0;
        }
    }
}
