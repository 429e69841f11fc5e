/*
 * doInBackground takes one of three paths chosen by callFor. The two login calls name their
 * arguments from LOGIN_PARAMETERS and return only a mapped LoginManager result; calls listed in
 * DOWNLOADS go to ServiceCalls.downloadFromServer; every other call goes to sendDataToServer with
 * its argument names from PARAMETERS, or none. After switchStudent or switchBrand returns a
 * response, the profile features are fetched again before the result is built. The static block
 * fills both maps once and later code only reads them, and onPostExecute passes whatever map was
 * built, even an empty one, to the listener.
 */
package com.oblaro.academiarru.Networking;

import android.content.Context;
import android.os.AsyncTask;

import com.oblaro.academiarru.Helpers.LoginResponseType;
import com.oblaro.academiarru.Interfaces.AsyncTaskCompleteListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs one server call in the background and hands its result to the listener on the main
 * thread: "callFor" (absent when the call failed), "returnResponse" (the response text) and
 * "returnResult" ("true", "false" or "wrong_portal_id"). The execute(...) arguments become the
 * call's parameters, named as in PARAMETERS; the two login calls run the LoginManager chain.
 */
public class OptimizedServerCallAsyncTask extends AsyncTask<String, Void, HashMap<String, String>> {
    /**
     * Position matters: the first execute argument becomes "username" and the seventh "authCode";
     * arguments beyond seven are ignored.
     */
    private static final String[] LOGIN_PARAMETERS = {"username", "password", "grant_type", "client_id",
            "client_secret", "loginType", "authCode"};
    /**
     * Maps a call name to its argument names in execute order; a call missing from both this map
     * and DOWNLOADS sends no parameters.
     */
    private static final Map<String, String[]> PARAMETERS = new HashMap<>();
    /**
     * The calls that download a document, with the names of their arguments; the argument after
     * them is the folder it is saved in, and the file keeps the name given as "fileName", else the
     * last part of its "path".
     */
    private static final Map<String, String[]> DOWNLOADS = new HashMap<>();

    static {
        PARAMETERS.put("forgotPassword", new String[]{"userName"});
        PARAMETERS.put("featurePrivileges", new String[]{"portalId", "appCode"});
        PARAMETERS.put("dropdownValue", new String[]{"dropdownCode"});
        PARAMETERS.put("switchStudent", new String[]{"studentId", "studentSectionId"});
        PARAMETERS.put("switchBrand", new String[]{"brandCampusPeriodLinkId"});
        PARAMETERS.put("studentCalendarCoursewise", new String[]{"courseId"});
        PARAMETERS.put("studentCalendarDaywise", new String[]{"date"});
        // One array serves both summary calls, so they take the same four arguments in the same
        // order.
        String[] sectionSummary = {"periodId", "sectionId", "startDate", "endDate"};
        PARAMETERS.put("attendanceSummaryCompleteDay", sectionSummary);
        PARAMETERS.put("attendanceSummaryMultipleSession", sectionSummary);
        PARAMETERS.put("attendanceSummaryCourseLevel", new String[]{"programId", "batchId", "periodId", "courseCodeId",
                "courseVariantId", "percentageFrom", "percentageTo", "startDate", "endDate"});
        PARAMETERS.put("attendanceConsolidated", new String[]{"programId", "batchId", "periodId", "sectionId",
                "courseCodeId", "percentageFrom", "percentageTo", "startDate", "endDate"});
        PARAMETERS.put("studentCalendarDuration", new String[]{"periodId"});
        // The two shared orders differ: section calls take the dates first and sectionId last,
        // while course calls take courseId first, so callers must match the order their call uses.
        String[] sectionDays = {"startDate", "endDate", "sectionId"};
        String[] courseDays = {"courseId", "startDate", "endDate"};
        PARAMETERS.put("attendanceDetaisCompleteDayMonthwise", sectionDays);
        PARAMETERS.put("attendanceDetaisMultipleSessionMonthwise", sectionDays);
        PARAMETERS.put("attendanceDetaisCourseLevelMonthwise", courseDays);
        PARAMETERS.put("attendanceDetaisCompleteDayOverall", sectionDays);
        PARAMETERS.put("attendanceDetaisMultipleSessionOverall", sectionDays);
        PARAMETERS.put("attendanceDetaisCourseLevelOverall", courseDays);
        // Services: the student's services, the fee cascade, the service body (JSON) and the hostel document.
        PARAMETERS.put("studentServices", new String[]{"serviceStatus"});
        PARAMETERS.put("feePlanAmountDetails", new String[]{"serviceId"});
        PARAMETERS.put("feePlan", new String[]{"feePlanId"});
        PARAMETERS.put("feePlanRule", new String[]{"feePlanId"});
        PARAMETERS.put("feePlanStage", new String[]{"feePlanRuleId"});
        PARAMETERS.put("feePlanAmount", new String[]{"feePlanStageId"});
        // Shared by the four service calls, each sending one JSON text as "jsonData".
        String[] serviceBody = {"jsonData"};
        PARAMETERS.put("checkPersonCovered", serviceBody);
        PARAMETERS.put("createService", serviceBody);
        PARAMETERS.put("checkPersonCovered2", serviceBody);
        PARAMETERS.put("updateService", serviceBody);
        PARAMETERS.put("hostelDetailsDoc", new String[]{"documentId"});
        PARAMETERS.put("communityList", new String[]{"isOpted"});
        PARAMETERS.put("createCommunity", new String[]{"data"});
        PARAMETERS.put("updateCommunity", new String[]{"data"});
        PARAMETERS.put("participantsList", new String[]{"committeeId"});
        PARAMETERS.put("studentProfilePicture", new String[]{"path"});
        PARAMETERS.put("feePayerDocument", new String[]{"feePayerId"});
        // Only "path" is named, so the file name is its last segment: path "docs/2/sheet.pdf"
        // gives "sheet.pdf", and the folder is args[1].
        DOWNLOADS.put("studentMarksheetsDownload", new String[]{"path"});
        DOWNLOADS.put("academia_drive_document", new String[]{"path", "fileName"});
        // These two name no "path"; the file name comes from the "fileName" argument.
        DOWNLOADS.put("documentDownload", new String[]{"documentId", "fileName"});
        DOWNLOADS.put("hostelDetailsDocDownload", new String[]{"documentId", "fileName"});
        // The gradebook sends its filter as one JSON text.
        PARAMETERS.put("studentMarksheets", new String[]{"data"});
        PARAMETERS.put("raiseRequestType", new String[]{"requestCategory"});
        PARAMETERS.put("generalRequestType", new String[]{"categoryId"});
        PARAMETERS.put("generalRequestBasicDetails", new String[]{"typeId"});
        PARAMETERS.put("assignmentDocuments", new String[]{"assignmentId"});
        PARAMETERS.put("homeworkAssignmentDescription", new String[]{"assignmentId"});
        PARAMETERS.put("savedDocument", new String[]{"assignmentId", "userId"});
        PARAMETERS.put("requesterAddBasicDetails", new String[]{"requestTypeId"});
        PARAMETERS.put("requesterAddHostelBasicDetails", new String[]{"requestTypeId"});
        // Course transfer, program transfer, scholarship and school leaving.
        PARAMETERS.put("ctFromCourse", new String[]{"programId"});
        PARAMETERS.put("ctToCourse", new String[]{"programId", "courseId"});
        PARAMETERS.put("toProgram", new String[]{"academyLocationId"});
        PARAMETERS.put("ptBatch", new String[]{"programId", "batchEndDate"});
        PARAMETERS.put("ptSeatType", new String[]{"batchId"});
        PARAMETERS.put("noticeTerm", new String[]{"programId"});
        // Section transfer and withdrawals.
        PARAMETERS.put("stCourseSection", new String[]{"batchId"});
        PARAMETERS.put("stToSection", new String[]{"courseVariantId"});
        PARAMETERS.put("stPBSToSection", new String[]{"fromSectionId"});
        PARAMETERS.put("wfcCourse", new String[]{"programId"});
        // Student transfer.
        PARAMETERS.put("sttSeatType", new String[]{"batchId"});
    }

    private final Context context;
    private final AsyncTaskCompleteListener listener;
    private final String callFor;

    public OptimizedServerCallAsyncTask(Context context, AsyncTaskCompleteListener listener, String callFor) {
        // The application context outlives any screen, so the task does not keep the calling
        // screen alive while it runs.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.callFor = callFor;
    }

    @Override
    protected HashMap<String, String> doInBackground(String... args) {
        HashMap<String, String> result = new HashMap<>();
        if (callFor.equals("userLoginEncreption") || callFor.equals("googleSignin")) {
            // Login arguments are named by LOGIN_PARAMETERS; PARAMETERS and DOWNLOADS are not
            // consulted.
            HashMap<String, String> params = parameters(LOGIN_PARAMETERS, args);
            LoginManager loginManager = new LoginManager(context);
            LoginResponseType type = callFor.equals("googleSignin")
                    ? loginManager.googleSignin(params) : loginManager.validateUserNameAndPassword(params);
            result.put("callFor", callFor);
            // Any type other than TRUE or WRONG_PORTAL_ID maps to "false"; this path never sets
            // "returnResponse".
            result.put("returnResult", type == LoginResponseType.TRUE ? "true"
                    : type == LoginResponseType.WRONG_PORTAL_ID ? "wrong_portal_id" : "false");
            return result;
        }
        JSONObject response;
        if (DOWNLOADS.containsKey(callFor)) {
            String[] names = DOWNLOADS.get(callFor);
            HashMap<String, String> params = parameters(names, args);
            String path = params.get("path");
            // fileName is present only when the call names it and enough arguments were passed;
            // otherwise the name is cut from path after the last '/', or is the whole path when it
            // has no '/'.
            String fileName = params.containsKey("fileName") ? params.get("fileName")
                    : path.substring(path.lastIndexOf('/') + 1);
            // The folder is the argument right after the named ones: for documentDownload, with
            // two names, it is args[2].
            response = new ServiceCalls().downloadFromServer(context, params, callFor, args[names.length], fileName);
        } else {
            // Example: "studentFeePayers" has no entry, so it is sent with an empty parameter map.
            String[] names = PARAMETERS.containsKey(callFor) ? PARAMETERS.get(callFor) : new String[0];
            response = new ServiceCalls().sendDataToServer(context, parameters(names, args), callFor);
        }
        if (response != null && (callFor.equals("switchStudent") || callFor.equals("switchBrand"))) {
            // The server now answers for the chosen student or campus: store the profile as at login.
            LoginResponseType type = new LoginManager(context).getFeaturesFromServer(false);
            // Here "returnResult" reports the features refresh, not the switch itself, which has
            // already returned a response.
            result.put("callFor", callFor);
            result.put("returnResponse", response.toString());
            result.put("returnResult", type == LoginResponseType.TRUE ? "true" : "false");
        } else if (response != null) {
            result.put("callFor", callFor);
            result.put("returnResponse", response.toString());
            result.put("returnResult", "true");
        }
        // A null response leaves the map empty, which listeners see as a missing "callFor".
        return result;
    }

    /**
     * Pairs names with arguments by position up to the shorter of the two; null arguments become
     * "". Example: names courseId, startDate, endDate with args "5", null give courseId=5 and
     * startDate="", and no endDate.
     */
    private static HashMap<String, String> parameters(String[] names, String[] args) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < names.length && i < args.length; i++) {
            params.put(names[i], args[i] == null ? "" : args[i]);
        }
        return params;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        // AsyncTask runs this on the main thread, so the listener may touch views.
        listener.onTaskComplete(result);
    }
}
