// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// Leave requests: the basic details of a leave or hostel leave request type (its service request
// setting, default assignee and approver, mandatory document rules), the student leave types, and
// the two submissions (leaveServiceRequest, hostelLeaveRequest), which store the request so that
// the request list (RequestCalls' search) shows it. They answer for the session's current student.
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LeaveCalls {

    private final Store store;

    private LeaveCalls(Store store) {
        this.store = store;
    }

    static void register(AcademiaServer server, Store store) {
        LeaveCalls c = new LeaveCalls(store);
        server.secured("requesterAddHostelBasicDetails", c::requesterAddHostelBasicDetails);
        server.secured("leaveType", c::leaveType);
        server.rest("leaveServiceRequest", r -> c.submit(r, "LR"));
        server.rest("hostelLeaveRequest", r -> c.submit(r, "HLR"));
    }

    /**
     * Param requestTypeId (a hostel leave request type, else 400): {defaultAssignee {value},
     * documentRules, hostelServiceRequestSetting [{defaultAssignee, defaultApprover,
     * serviceRequestSetting {id}}]}.
     */
    private JSONObject requesterAddHostelBasicDetails(Request r) throws JSONException {
        JSONObject setting = setting(r, "HLR");
        JSONObject answer = basicDetails(setting);
        answer.put("hostelServiceRequestSetting", new JSONArray().put(assignees(setting)
                .put("serviceRequestSetting", Store.obj("id", setting.optLong("id")))));
        return answer;
    }

    /** No params: {whatever:[{id, value}]}, the student leave types. */
    private JSONObject leaveType(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject type : store.rows("leaveTypes")) {
            list.put(Store.obj("id", type.optLong("id"), "value", type.optString("value")));
        }
        return Store.obj("whatever", list);
    }

    /**
     * JSON body of a leave (code LR) or hostel leave (HLR) request (see AddLeaveRequestActivity and
     * AddHostelLeaveRequestActivity): stores it as a "Pending" request of the current student,
     * assigned to the setting's default assignee, and answers {id, code}. Refused with [{key:
     * message}]: a requester other than the current student (403), a blank remark, a setting of
     * another request type, no or an unknown leave type, dates that aren't "yyyy-MM-dd" or a to
     * date before the from date, a time other than "<date> hh:mm AM|PM" (or "<date> undefined" when
     * none was picked), a mandatory document without a path, more than five voluntary documents;
     * for a hostel leave, a room other than the student's checked-in room.
     */
    private JSONObject submit(Request r, String code) throws JSONException {
        JSONObject body;
        try {
            body = new JSONObject(r.body);
        } catch (JSONException e) {
            throw new CallError(400, "invalid_request");
        }
        JSONObject student = store.byId("students", r.session.optLong("studentId", -1));
        JSONObject requesterUser = student == null ? null : store.userOfPerson(student.optLong("personId"));
        JSONObject requester = body.optJSONObject("requester");
        if (requesterUser == null || requester == null || requester.optLong("id") != requesterUser.optLong("id")) {
            throw CallError.keyed(403, "forbidden", "You can raise requests only for your own account");
        }
        if (body.optString("remarks").trim().isEmpty()) {
            throw CallError.keyed(400, "invalid_request", "Please give the reason for the leave");
        }
        JSONObject sent = body.optJSONObject("serviceRequestSetting");
        JSONObject setting = sent == null ? null
                : store.first("requestSettings", s -> s.optString("id").equals(sent.optString("id")));
        JSONObject type = setting == null ? null : store.byId("requestTypes", setting.optLong("requestTypeId"));
        if (type == null || !type.optString("code").equals(code)) {
            throw CallError.keyed(400, "invalid_request", "This request type is not available");
        }
        JSONObject detail = body.optJSONObject("detail");
        JSONObject leaveType = detail == null ? null : detail.optJSONObject("studentLeaveType");
        if (leaveType == null || store.byId("leaveTypes", leaveType.optLong("id")) == null) {
            throw CallError.keyed(400, "invalid_request", "Please select the leave type");
        }
        Date from = date(detail.optString("fromDate"));
        Date to = date(detail.optString("toDate"));
        if (from == null || to == null || to.before(from)) {
            throw CallError.keyed(400, "invalid_request", "The leave dates are not valid");
        }
        if (!time(detail.optString("fromTime"), detail.optString("fromDate"))
                || !time(detail.optString("toTime"), detail.optString("toDate"))) {
            throw CallError.keyed(400, "invalid_request", "The leave times are not valid");
        }
        if (code.equals("HLR")) {
            long studentId = student.optLong("id");
            JSONObject allotment = store.first("hostelAllotments", a -> a.optLong("studentId") == studentId);
            if (allotment == null || !allotment.optBoolean("checkedIn")
                    || !detail.optString("hostelRoomAllotmentId").equals(allotment.optString("roomId"))) {
                throw CallError.keyed(400, "invalid_request", "Student is not checked in Hostel");
            }
        }
        store.checkDocuments(setting.optJSONArray("documentRules"), body);
        String requestDate = body.optString("requestDate");
        if (date(requestDate) == null) {
            throw CallError.keyed(400, "invalid_request", "The request date is not valid");
        }
        return store.storeRequest(r.session, requesterUser.optLong("id"), type.optString("value"), requestDate,
                setting.optLong("defaultAssigneeFacultyId"), body, detail);
    }

    /** The leave setting of the request type named by the requestTypeId param, which must have the code. */
    private JSONObject setting(Request r, String code) {
        long typeId = r.longParam("requestTypeId");
        JSONObject type = store.byId("requestTypes", typeId);
        JSONObject setting = store.first("requestSettings", s -> s.optLong("requestTypeId") == typeId);
        if (type == null || !type.optString("code").equals(code) || setting == null) {
            throw new CallError(400, "invalid_request");
        }
        return setting;
    }

    /** {defaultAssignee {value} (absent when none), documentRules [{documentType {id, value}}]}. */
    private JSONObject basicDetails(JSONObject setting) throws JSONException {
        JSONObject answer = new JSONObject();
        JSONObject assignee = faculty(setting.optLong("defaultAssigneeFacultyId"));
        if (assignee != null) {
            answer.put("defaultAssignee", Store.obj("value", assignee.optString("value")));
        }
        answer.put("documentRules", store.documentRules(setting.optJSONArray("documentRules")));
        return answer;
    }

    /** {defaultAssignee {id, value}, defaultApprover {id, value}}, each left out when the setting has none. */
    private JSONObject assignees(JSONObject setting) throws JSONException {
        return new JSONObject()
                .putOpt("defaultAssignee", faculty(setting.optLong("defaultAssigneeFacultyId")))
                .putOpt("defaultApprover", faculty(setting.optLong("defaultApproverFacultyId")));
    }

    private JSONObject faculty(long facultyId) throws JSONException {
        JSONObject faculty = store.byId("faculty", facultyId);
        return faculty == null ? null : Store.obj("id", facultyId, "value", Store.fullName(store.person(faculty)));
    }

    /** The "yyyy-MM-dd" date, or null. */
    private static Date date(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whether the text is "<date> hh:mm AM|PM" (a 12-hour clock) or "<date> undefined". */
    private static boolean time(String text, String date) {
        return text.equals(date + " undefined")
                || text.matches(java.util.regex.Pattern.quote(date) + " (0[1-9]|1[0-2]):[0-5][0-9] (AM|PM)");
    }
}
