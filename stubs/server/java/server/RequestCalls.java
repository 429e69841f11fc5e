// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// My requests: the request categories and the types of each, whether the student is checked in to a
// hostel, the requester's details, the general request's categories, types and basic details (the
// assignee and the mandatory document rules), the request list's search (cb/executeBasicSearch) and
// the general request's submission (freeFormServiceRequest), which stores the request so that the
// search lists it. They answer for the session's current student: a parent raises requests for,
// and sees the requests of, the child the session is on.
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RequestCalls {
    /** The columns of the request list that its search filters by. */
    private static final List<String> FILTER_FIELDS = List.of("REQUEST_TYPE", "SERVICE_REQUEST_STATUS");

    private final Store store;
    private final Profiles profiles;

    private RequestCalls(Store store) {
        this.store = store;
        this.profiles = new Profiles(store);
    }

    static void register(AcademiaServer server, Store store) {
        RequestCalls c = new RequestCalls(store);
        server.secured("raiseRequestCategoryType", c::raiseRequestCategoryType);
        server.secured("raiseRequestType", c::raiseRequestType);
        server.secured("hostelLeaveWhetherCheckedin", c::hostelLeaveWhetherCheckedin);
        server.secured("requesterDetails", c::requesterDetails);
        server.secured("generalRequestCategory", c::generalRequestCategory);
        server.secured("generalRequestType", c::generalRequestType);
        server.secured("generalRequestBasicDetails", c::generalRequestBasicDetails);
        server.rest("cb/executeBasicSearch", c::executeBasicSearch);
        server.rest("freeFormServiceRequest", c::freeFormServiceRequest);
    }

    /** No params: {whatever:[{value}]}, the request categories. */
    private JSONObject raiseRequestCategoryType(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject category : store.rows("requestCategories")) {
            list.put(Store.obj("value", category.optString("value")));
        }
        return Store.obj("whatever", list);
    }

    /** Param requestCategory (any case): {whatever:[{value, code, id}]}, the category's request types. */
    private JSONObject raiseRequestType(Request r) throws JSONException {
        String category = r.required("requestCategory").trim();
        JSONArray list = new JSONArray();
        for (JSONObject type : store.where("requestTypes", t -> t.optString("category").equalsIgnoreCase(category))) {
            list.put(Store.obj("value", type.optString("value"), "code", type.optString("code"), "id", type.optLong("id")));
        }
        return Store.obj("whatever", list);
    }

    /** No params: {whetherCheckedIn}, whether the current student is checked in to a hostel room. */
    private JSONObject hostelLeaveWhetherCheckedin(Request r) throws JSONException {
        JSONObject allotment = allotment(r.session);
        return Store.obj("whetherCheckedIn", allotment != null && allotment.optBoolean("checkedIn"));
    }

    /**
     * No params: the current student as requester: {printName, mobileNumber, emailId, admissionCodes
     * (the current admission's first; absent when the student has none), programs and batches (of its current enrolment), batchEndDate (the
     * last day of that batch's period, yyyy-MM-dd); and, for a student with a hostel room, building,
     * hostel {value} and room {id, value}}.
     */
    private JSONObject requesterDetails(Request r) throws JSONException {
        JSONObject student = store.currentStudent(r.session);
        JSONObject person = store.person(student);
        JSONObject answer = Store.obj(
                "printName", printName(person),
                "mobileNumber", person.optString("mobileNumber"),
                "emailId", person.optString("emailId"));
        JSONArray codes = new JSONArray();
        JSONObject current = store.byId("admissions", r.session.optLong("admissionId"));
        if (current != null) {
            codes.put(current.optString("code"));
        }
        for (long id : Store.ids(student.optJSONArray("admissionIds"))) {
            JSONObject admission = store.byId("admissions", id);
            if (admission != null && admission != current) {
                codes.put(admission.optString("code"));
            }
        }
        if (codes.length() > 0) {
            answer.put("admissionCodes", codes);
        }
        JSONObject enrolment = current == null ? null : profiles.currentEnrolment(current);
        if (enrolment != null) {
            JSONObject details = profiles.batchDetails(enrolment);
            answer.put("programs", new JSONArray().put(details.optString("programName")));
            answer.put("batches", new JSONArray().put(details.optString("batchPrintName")));
            answer.put("batchEndDate", ProgramTransferCalls.endDate(store.byId("periods", details.optLong("periodId"))));
        }
        JSONObject allotment = allotment(r.session);
        if (allotment != null) {
            answer.put("building", allotment.optString("building"));
            answer.put("hostel", Store.obj("value", allotment.optString("hostel")));
            answer.put("room", Store.obj("id", allotment.optLong("roomId"), "value", allotment.optString("room")));
        }
        return answer;
    }

    /** No params: {whatever:[{id, value}]}, the general request's categories. */
    private JSONObject generalRequestCategory(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject category : store.rows("freeFormRequestCategories")) {
            list.put(Store.obj("id", category.optLong("id"), "value", category.optString("value")));
        }
        return Store.obj("whatever", list);
    }

    /** Param categoryId (a known category, else 400): {whatever:[{id, value}]}, its request types. */
    private JSONObject generalRequestType(Request r) throws JSONException {
        long categoryId = r.longParam("categoryId");
        if (store.byId("freeFormRequestCategories", categoryId) == null) {
            throw new CallError(400, "invalid_request");
        }
        JSONArray list = new JSONArray();
        for (JSONObject type : store.where("freeFormRequestTypes", t -> t.optLong("categoryId") == categoryId)) {
            list.put(Store.obj("id", type.optLong("id"), "value", type.optString("value")));
        }
        return Store.obj("whatever", list);
    }

    /**
     * Param typeId (a known type, else 400): {id (the type's service request setting),
     * defaultAssignee {value} (absent when it has none), documentRules [{documentType {id, value}}]}.
     */
    private JSONObject generalRequestBasicDetails(Request r) throws JSONException {
        JSONObject type = store.byId("freeFormRequestTypes", r.longParam("typeId"));
        if (type == null) {
            throw new CallError(400, "invalid_request");
        }
        JSONObject answer = Store.obj("id", type.optLong("settingId"));
        String assignee = store.facultyName(type.optLong("defaultAssigneeFacultyId"));
        if (!assignee.isEmpty()) {
            answer.put("defaultAssignee", Store.obj("value", assignee));
        }
        answer.put("documentRules", store.documentRules(type.optJSONArray("documentRules")));
        return answer;
    }

    /**
     * JSON body {searchCode "MY_REQUESTS", requesterId (the current student's user, else 403),
     * filters [{field REQUEST_TYPE or SERVICE_REQUEST_STATUS, value}]} and query start, limit (-1 for
     * all): {rows:[{ID, REQUEST_BY, REQUEST_ID, REQUEST_ASSIGNED_TO, SERVICE_REQUEST_STATUS,
     * REQUEST_TYPE, REQUEST_DATE}], total}, the requester's requests that pass every filter, in the
     * order they were raised.
     */
    private JSONObject executeBasicSearch(Request r) throws JSONException {
        JSONObject body = r.jsonBody();
        if (!body.optString("searchCode").equals("MY_REQUESTS")) {
            throw new CallError(400, "invalid_request");
        }
        long requesterId = store.requesterUserId(r.session);
        if (body.optLong("requesterId") != requesterId) {
            throw new CallError(403, "forbidden");
        }
        List<JSONObject> filters = Store.rows(body.optJSONArray("filters"));
        for (JSONObject filter : filters) {
            if (!FILTER_FIELDS.contains(filter.optString("field"))) {
                throw new CallError(400, "invalid_request");
            }
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject request : store.where("serviceRequests", s -> s.optLong("requesterUserId") == requesterId)) {
            JSONObject row = row(request);
            if (filters.stream().allMatch(f -> row.optString(f.optString("field")).equals(f.optString("value")))) {
                found.add(row);
            }
        }
        int start = Math.max(0, r.intParam("start", 0));
        int limit = r.intParam("limit", -1);
        int end = limit < 0 ? found.size() : Math.min(found.size(), start + limit);
        return Store.obj("rows", new JSONArray(start < end ? found.subList(start, end) : List.of()),
                "total", found.size());
    }

    /**
     * JSON body of a general request (see AddGeneralRequestActivity): stores it as a "Pending"
     * request of the current student, assigned to the type's default assignee, and answers {id, code}.
     * Refused with [{key: message}]: a requester other than the current student (403), a blank
     * remark, a category, type and service request setting that don't belong together, a mandatory
     * document type without an uploaded path, more than five voluntary documents, a request date
     * that isn't "yyyy-MM-dd".
     */
    private JSONObject freeFormServiceRequest(Request r) throws JSONException {
        JSONObject body = r.jsonBody();
        long requesterId = store.requesterUserId(r.session);
        JSONObject requester = body.optJSONObject("requester");
        if (requester == null || requester.optLong("id") != requesterId) {
            throw CallError.keyed(403, "forbidden", "You can raise requests only for your own account");
        }
        if (body.optString("remarks").trim().isEmpty()) {
            throw CallError.keyed(400, "invalid_request", "Please give the reason for the request");
        }
        JSONObject detail = body.optJSONObject("detail");
        JSONObject setting = body.optJSONObject("serviceRequestSetting");
        JSONObject type = detail == null ? null
                : store.byId("freeFormRequestTypes", detail.optLong("freeFormRequestTypeId"));
        if (type == null || type.optLong("categoryId") != detail.optLong("freeFormRequestCategoryId")
                || setting == null || setting.optLong("id") != type.optLong("settingId")) {
            throw CallError.keyed(400, "invalid_request", "This request type is not available");
        }
        store.checkDocuments(type.optJSONArray("documentRules"), body);
        String requestDate = body.optString("requestDate");
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            format.setLenient(false);
            format.parse(requestDate);
        } catch (ParseException e) {
            throw CallError.keyed(400, "invalid_request", "The request date is not valid");
        }
        return store.storeRequest(r.session, requesterId, type.optString("value"), requestDate,
                type.optLong("defaultAssigneeFacultyId"), body, detail);
    }

    /** A stored request as a row of the request list. */
    private JSONObject row(JSONObject request) throws JSONException {
        JSONObject enteredBy = store.byId("users", request.optLong("enteredByUserId"));
        return Store.obj(
                "ID", request.optLong("id"),
                "REQUEST_BY", enteredBy == null ? "" : Store.fullName(store.person(enteredBy)),
                "REQUEST_ID", request.optString("code"),
                "REQUEST_ASSIGNED_TO", store.facultyName(request.optLong("assigneeFacultyId")),
                "SERVICE_REQUEST_STATUS", request.optString("status"),
                "REQUEST_TYPE", request.optString("requestType"),
                "REQUEST_DATE", request.optString("requestDate"));
    }

    private JSONObject allotment(JSONObject session) {
        long studentId = store.currentStudent(session).optLong("id");
        return store.first("hostelAllotments", a -> a.optLong("studentId") == studentId);
    }

    /** First, middle and last name. */
    private static String printName(JSONObject person) {
        return (person.optString("firstName") + " " + person.optString("middleName") + " "
                + person.optString("lastName")).trim().replaceAll("\\s+", " ");
    }
}
