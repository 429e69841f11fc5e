/*
 * Logs a user into the academy backend through a chain of synchronous server requests and copies
 * the replies into shared preferences. Password login and Google sign-in both exchange credentials
 * for an access token. Google accounts are then resolved to a user code, and the chain fetches
 * features, then the mobile profile, registers for push messages and finally looks up brand
 * campuses. Each step calls the next and returns its result, so the LoginResponseType the caller
 * gets comes from the deepest step reached. A null server reply at any step stops the chain with
 * FALSE. The profile step picks the portal type and writes most stored user data, and later steps
 * read some of it back from preferences.
 */
package com.oblaro.academiarru.Networking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.oblaro.academiarru.Helpers.LoginResponseType;
import com.oblaro.academiarru.Manager.BaseClass;
import com.oblaro.academiarru.Manager.SharedPrefrenceManager;
import com.oblaro.academiarru.Modules.Exam.Models.ExamResult_Dto;
import com.oblaro.academiarru.Modules.Login.TranslationKeys;
import com.oblaro.academiarru.Utils.ProjectUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one preference manager and one request helper per instance. The responseObject and hashMap
 * fields are replaced by every request step, so they carry nothing from one step to the next
 * except what is passed as arguments.
 */
public class LoginManager extends BaseClass {

    Context context;
    private SharedPrefrenceManager sharedPrefrenceManager;
    private ServiceCalls serverCalls;
    private JSONObject responseObject;
    /**
     * Each request step assigns a fresh map before filling it, so parameters from an earlier
     * request never go out with the next one.
     */
    private HashMap<String, String> hashMap;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Rebuilt on every profile save from the translations array, and stored only when it ends up
     * non-empty.
     */
    ArrayList<TranslationKeys> listKeys;

    /**
     * Creates the preference manager, the request helper and the analytics instance up front,
     * because every login step uses them without checking for null.
     */
    public LoginManager(Context context) {
        super(context);
        this.context = context;
        sharedPrefrenceManager = new SharedPrefrenceManager(context);
        serverCalls = new ServiceCalls();
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Entry point for password login. It posts the caller's map to the encrypted login endpoint
     * and hands a non-null reply to saveAccessToken with the Google flag off. The returned value
     * is the outcome of the whole chain, not just of this request.
     */
    public LoginResponseType validateUserNameAndPassword(HashMap<String, String> hashMap) {
        responseObject = serverCalls.sendDataToServer(context, hashMap, "userLoginEncreption");
        if (responseObject != null) {
            return saveAccessToken(responseObject, false);
        } else {
            return LoginResponseType.FALSE;
        }
    }

    /**
     * Entry point for Google sign-in. It works like the password path, except that saveAccessToken
     * always takes the social-lookup branch.
     */
    public LoginResponseType googleSignin(HashMap<String, String> hashMap) {
        responseObject = serverCalls.sendDataToServer(context, hashMap, "googleSignin");
        if (responseObject != null) {
            return saveAccessToken(responseObject, true);
        } else {
            return LoginResponseType.FALSE;
        }
    }

    /**
     * Stores the access token and its type only when the token is non-empty. An empty or absent
     * token gives FALSE with nothing stored.
     */
    private LoginResponseType saveAccessToken(JSONObject jsonObject, Boolean isGSignIn) {
        String accessToken = jsonObject.optString("access_token");
        String tokenType = jsonObject.optString("token_type");
        String refreshToken = jsonObject.optString("refresh_token");
        String scope = jsonObject.optString("scope");
        if (accessToken.length() > 0) {
            sharedPrefrenceManager.setAccessTokenInSP(accessToken);
            sharedPrefrenceManager.setTokenTypeInSP(tokenType);
            // Google sign-in always resolves the user through the social lookup. A password login
            // does the same when a stored Google status is already true, so that flag, once set by
            // saveUserIdFromGLogin, also changes the password path.
            if (isGSignIn) {
                return getUserIdGoogleLoginFromServer();
            } else {
                if (sharedPrefrenceManager.getUserGLoginStatusFromKey()) {
                    return getUserIdGoogleLoginFromServer();
                } else {
                    // Plain password login skips the lookup and passes false, so saveFeaturesInfo
                    // later stores the user code from the profile reply.
                    return getTokenFeaturesFromServer(false);
                }
            }
        } else {
            return LoginResponseType.FALSE;
        }
    }

    /**
     * Looks up the user by the stored email with integration id "2". The email is read from
     * preferences, not from the caller's map, so it has to be stored before this runs.
     */
    private LoginResponseType getUserIdGoogleLoginFromServer() {
        hashMap = new HashMap<>();
        hashMap.put("socialLoginIntegrationId", "2");
        hashMap.put("socialLoginUserId", sharedPrefrenceManager.getUserEmailFromKey());
        responseObject = serverCalls.sendDataToServer(context, hashMap, "findUserIdSocialLogin");
        if (responseObject != null) {
            return saveUserIdFromGLogin(responseObject);
        } else {
            return LoginResponseType.FALSE;
        }
    }

    /**
     * Needs a "user" object in the reply; if it is missing, getJSONObject throws and the method
     * returns FALSE. When the user has a code, the code is stored and the Google status flag is
     * set. Without a code the chain still continues with true, so the profile step does not
     * overwrite the user code either way.
     */
    private LoginResponseType saveUserIdFromGLogin(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                JSONObject userObj = jsonObject.getJSONObject("user");
                if (userObj.has("code")) {
                    sharedPrefrenceManager.setUserCodeInSP(userObj.optString("code"));
                    sharedPrefrenceManager.setUserGLoginStatusInSP(true);
                }
                return getTokenFeaturesFromServer(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return LoginResponseType.FALSE;
    }

    /**
     * Sends the mobile flag to the features endpoint. A non-null reply moves the chain on to the
     * profile request, and a null reply gives FALSE.
     */
    private LoginResponseType getTokenFeaturesFromServer(Boolean isGSignIn) {
        hashMap = new HashMap<>();
        hashMap.put("isMobielApp", "true");
        responseObject = serverCalls.sendDataToServer(context, hashMap, "features");
        if (responseObject != null) {
            return saveTokenFeaturesInfo(responseObject, isGSignIn);
        } else {
            return LoginResponseType.FALSE;
        }
    }

    private LoginResponseType saveTokenFeaturesInfo(JSONObject jsonObject, Boolean isGSignIn) {
        return getFeaturesFromServer(isGSignIn);
    }

    /**
     * Sends an empty parameter map to the mobile login endpoint and passes a non-null reply, with
     * the Google flag, to saveFeaturesInfo.
     */
    LoginResponseType getFeaturesFromServer(Boolean isGSignIn) {
        hashMap = new HashMap<>();
        responseObject = serverCalls.sendDataToServer(context, hashMap, "mobileLogin");
        if (responseObject != null) {
            return saveFeaturesInfo(responseObject, isGSignIn);
        } else {
            return LoginResponseType.FALSE;
        }
    }

    /**
     * Writes the profile reply into preferences field by field and picks the portal type. Any
     * exception is caught and gives FALSE, including a missing portalIds, academyLocationIds or
     * admissionDetails array, or a null entry. Preferences written before the failure stay
     * written. Faculty ends here with TRUE. Students and parents reach push registration only when
     * the translations array is non-empty; otherwise the method falls through to FALSE.
     */
    private LoginResponseType saveFeaturesInfo(JSONObject jsonObject, Boolean isGLogin) {
        ProjectUtils.showLog("LoginManager1", "" + jsonObject);
        if (jsonObject != null) {
            try {
                sharedPrefrenceManager.setPersonIDInSP(jsonObject.optInt("personId"));
                sharedPrefrenceManager.setUserIDInSP(jsonObject.optInt("userId"));
                sharedPrefrenceManager.setUserFirstNameInSP(ProjectUtils.getCorrectedString(jsonObject.optString("firstName")));
                sharedPrefrenceManager.setUserMiddleNameInSP(ProjectUtils.getCorrectedString(jsonObject.optString("middleName")));
                sharedPrefrenceManager.setUserLastNameInSP(ProjectUtils.getCorrectedString(jsonObject.optString("lastName")));

                String countryCode1 = ProjectUtils.getCorrectedString(jsonObject.optString("mobileCountryCode"));
                String mobileNumber = ProjectUtils.getCorrectedString(jsonObject.optString("mobileNumber"));
                String num1;
                // Joins country code and number with a dash when both are present, so "91" and
                // "98765" give "91-98765". A number with no code is stored alone. A code with no
                // number, or neither value, stores "".
                if (!countryCode1.equalsIgnoreCase("") && !mobileNumber.equalsIgnoreCase("")) {
                    num1 = countryCode1 + "-" + mobileNumber;
                } else if (!countryCode1.equalsIgnoreCase("") || mobileNumber.equalsIgnoreCase("")) {
                    num1 = "";
                } else {
                    num1 = mobileNumber;
                }
                sharedPrefrenceManager.setContact1InSP(num1);

                String countryCode2 = ProjectUtils.getCorrectedString(jsonObject.optString("phoneCountryCode"));
                String phoneNumber = ProjectUtils.getCorrectedString(jsonObject.optString("phoneNo"));
                String num2;
                // Applies the same rule to the phone number and its own country code.
                if (!countryCode2.equalsIgnoreCase("") && !phoneNumber.equalsIgnoreCase("")) {
                    num2 = countryCode2 + "-" + phoneNumber;
                } else if (!countryCode2.equalsIgnoreCase("") || phoneNumber.equalsIgnoreCase("")) {
                    num2 = "";
                } else {
                    num2 = phoneNumber;
                }
                sharedPrefrenceManager.setContact2InSP(num2);

                sharedPrefrenceManager.setStudentGenderInSP(ProjectUtils.getCorrectedString(jsonObject.optString("genderCSM")));
                sharedPrefrenceManager.setStudentBloodGroupInSP(ProjectUtils.getCorrectedString(jsonObject.optString("bloodGroup")));
                sharedPrefrenceManager.setAddressInSP(ProjectUtils.getCorrectedString(jsonObject.optString("address")));
                sharedPrefrenceManager.setAcademyTypeInSP(ProjectUtils.getCorrectedString(jsonObject.optString("academyType")));

                String userCode = jsonObject.optString("userCode");
                // For Google logins the user code was already set by the social lookup and is
                // kept; for password logins it comes from this reply.
                if (!isGLogin) {
                    sharedPrefrenceManager.setUserCodeInSP(userCode);
                }

                sharedPrefrenceManager.setUserEmailInSP(ProjectUtils.getCorrectedString(jsonObject.optString("emailId")));

                // portalID keeps the last element read, or 0 when the array is empty, and the
                // single-value branch below relies on that.
                int portalID = 0;
                ArrayList<Integer> portalIDList = new ArrayList<>();
                JSONArray portalArray = jsonObject.getJSONArray("portalIds");
                for (int i = 0; i < portalArray.length(); i++) {
                    portalID = portalArray.getInt(i);
                    portalIDList.add(portalID);
                }
                // Portal ids: 2 = faculty, 3 or 8 = student, 7 or 9 = parent
                int portalType;
                // With several ids, the first matching group wins in the order faculty, student,
                // parent: [9, 3] gives 3 and [2, 7] gives 2. A list with none of the listed ids
                // returns WRONG_PORTAL_ID, after the name, contact and email fields above are
                // already stored.
                if (portalIDList.size() > 1) {
                    if (portalIDList.contains(2)) {
                        portalType = 2;
                    } else if (portalIDList.contains(3) || portalIDList.contains(8)) {
                        portalType = 3;
                    } else if (portalIDList.contains(7) || portalIDList.contains(9)) {
                        portalType = 7;
                    } else {
                        return LoginResponseType.WRONG_PORTAL_ID;
                    }
                } else {
                    // A single id, or none (giving 0), is mapped directly: [8] gives 3, while [5]
                    // or an empty array gives WRONG_PORTAL_ID.
                    switch (portalID) {
                        case 2:
                            portalType = 2;
                            break;
                        case 3:
                        case 8:
                            portalType = 3;
                            break;
                        case 7:
                        case 9:
                            portalType = 7;
                            break;
                        default:
                            return LoginResponseType.WRONG_PORTAL_ID;
                    }
                }

                sharedPrefrenceManager.setPortalIDInSP(portalType);
                // For a parent login, this logs an analytics event, sets the parent flag and
                // clears the faculty flag. It then stores the parent's own ids, name, code and
                // email only when parentDetails is present.
                if (portalType == 7) {
                    Bundle firebaseBundle = new Bundle();
                    firebaseBundle.putBoolean("Parent", true);
                    firebaseAnalytics.logEvent("PARENT_LOGIN", firebaseBundle);
                    sharedPrefrenceManager.setIsParentStatusInSP(true);
                    sharedPrefrenceManager.setIsFacultyStatusInSP(false);
                    if (jsonObject.has("parentDetails")) {
                        JSONObject parentDetailsObj = jsonObject.getJSONObject("parentDetails");
                        sharedPrefrenceManager.setParentPersonIDInSP(parentDetailsObj.optInt("personId"));
                        if (parentDetailsObj.has("userId")) {
                            sharedPrefrenceManager.setParentUserIDInSP(parentDetailsObj.optInt("userId"));
                        }

                        // The name is built from whichever parts exist: first "X" and last "Y"
                        // give "X Y", only a last name gives " Y", and neither gives "".
                        String parentName = "";
                        if (parentDetailsObj.has("firstName")) {
                            String fName = ProjectUtils.getCorrectedString(parentDetailsObj.optString("firstName"));
                            parentName = fName;
                        }
                        if (parentDetailsObj.has("lastName")) {
                            String lName = ProjectUtils.getCorrectedString(parentDetailsObj.optString("lastName"));
                            parentName = parentName + " " + lName;
                        }
                        sharedPrefrenceManager.setParentNameInSP(parentName);

                        sharedPrefrenceManager.setParentUserCodeInSP(ProjectUtils.getCorrectedString(parentDetailsObj.optString("userCode")));
                        sharedPrefrenceManager.setParentEmailInSP(ProjectUtils.getCorrectedString(parentDetailsObj.optString("emailId")));
                    }
                } else if (portalType == 2) {
                    Bundle firebaseBundle = new Bundle();
                    firebaseBundle.putBoolean("Faculty", true);
                    firebaseAnalytics.logEvent("FACULTY_LOGIN", firebaseBundle);
                    sharedPrefrenceManager.setUserLoginStatusInSP(true);
                    sharedPrefrenceManager.setIsFacultyStatusInSP(true);
                    return LoginResponseType.TRUE;
                } else {
                    Bundle firebaseBundle = new Bundle();
                    firebaseBundle.putBoolean("Student", true);
                    firebaseAnalytics.logEvent("STUDENT_LOGIN", firebaseBundle);
                    sharedPrefrenceManager.setIsParentStatusInSP(false);
                    sharedPrefrenceManager.setIsFacultyStatusInSP(false);
                }

                sharedPrefrenceManager.setStudentReligionInSP(ProjectUtils.getCorrectedString(jsonObject.optString("religion")));
                sharedPrefrenceManager.setDateFormatInSP(ProjectUtils.getCorrectedString(jsonObject.optString("academyDateFormat")));
                sharedPrefrenceManager.setTimeFormatInSP(ProjectUtils.getCorrectedString(jsonObject.optString("academyTimeFormat")));
                String dobDate = "";
                long dobLong = jsonObject.optLong("dobLong");
                // A non-zero dobLong takes precedence and is formatted with the academy date
                // format; otherwise the raw dateOfBirth string is stored.
                if (dobLong != 0) {
                    dobDate = ProjectUtils.getAcademiaFormatLongDate(dobLong, context);
                } else {
                    dobDate = ProjectUtils.getCorrectedString(jsonObject.optString("dateOfBirth"));
                }
                sharedPrefrenceManager.setDateOfBirthInSP(dobDate);
                String currencySymbol = ProjectUtils.Utils.getCurrencySymbol(ProjectUtils.getCorrectedString(jsonObject.optString("academyCurrency")));
                sharedPrefrenceManager.setCurrencySymbolInSP(currencySymbol);
                String admissionDate = "";
                // optLong gives 0 when the key is absent; the dates are then left empty.
                long admissionDateLong = jsonObject.optLong("admissionDate");
                if (admissionDateLong != 0) {
                    admissionDate = ProjectUtils.getAcademiaFormatLongDate(admissionDateLong, context);
                }
                sharedPrefrenceManager.setDateOfJoiningInSP(admissionDate);
                // The same admission date is stored as both the joining date and the registration
                // date.
                sharedPrefrenceManager.setDateOfRegistrationInSP(admissionDate);
                sharedPrefrenceManager.setAdmissionCodeInSP(ProjectUtils.getCorrectedString(jsonObject.optString("admissionCode")));
                sharedPrefrenceManager.setAcademyLocationNameInSP(ProjectUtils.getCorrectedString(jsonObject.optString("academyLocationName")));
                sharedPrefrenceManager.setStudentFathersNameInSP(ProjectUtils.getCorrectedString(jsonObject.optString("fatherName")));
                sharedPrefrenceManager.setStudentMothersNameInSP(ProjectUtils.getCorrectedString(jsonObject.optString("motherName")));
                sharedPrefrenceManager.setUserImageURLInSP(ProjectUtils.getCorrectedString(jsonObject.optString("photoURL")));

                // Campus ids are stored as a comma list without spaces, so [4, 11] becomes "4,11".
                // The single location id stored here is the first array element, and
                // saveBrandCampusDetails later matches against it. An empty array stores no single
                // id.
                ArrayList<String> studentCampusIDList = new ArrayList<>();
                JSONArray studentCampusIDArray = jsonObject.getJSONArray("academyLocationIds");
                for (int i = 0; i < studentCampusIDArray.length(); i++) {
                    int studentCampusIDInt = studentCampusIDArray.getInt(0);
                    sharedPrefrenceManager.setAcademyLocationIDInSP(studentCampusIDInt);
                    String studentCampusID = String.valueOf(studentCampusIDArray.getInt(i));
                    studentCampusIDList.add(studentCampusID);
                }
                String studentCampusIDs = studentCampusIDList.toString().replace("[", "").replace("]", "").replace(", ", ",");
                sharedPrefrenceManager.setAcademyLocationIDsInSP(studentCampusIDs);

                JSONArray admissionDetailsArray = jsonObject.getJSONArray("admissionDetails");
                getAdmissionIds(admissionDetailsArray);

                // This top-level id is stored separately from the comma list built from
                // admissionDetails.
                int admissionID = jsonObject.optInt("id");
                sharedPrefrenceManager.setAdmissionIDInSP(admissionID);
                sharedPrefrenceManager.setStudentCategoryInSP(ProjectUtils.getCorrectedString(jsonObject.optString("studentCategory")));
                sharedPrefrenceManager.setStudentCasteInSP(ProjectUtils.getCorrectedString(jsonObject.optString("casteCategory")));

                int programId = 0;
                JSONArray pastAndPresentProgramListArray = jsonObject.optJSONArray("pastAndPresentProgramList");
                // Only the first program entry is read. Its batch details fill the stored program,
                // period, section, batch, seat type and group ids, and an ExamResult_Dto with the
                // same names and ids is saved under "exam_result". If that entry is not an object,
                // dataObj is null and the resulting exception ends the method with FALSE.
                if (pastAndPresentProgramListArray != null && pastAndPresentProgramListArray.length() > 0) {
                    JSONObject dataObj = pastAndPresentProgramListArray.optJSONObject(0);
                    JSONObject programBatchDetailsObj = dataObj.optJSONObject("programBatchDetails");
                    if (programBatchDetailsObj != null) {
                        programId = programBatchDetailsObj.optInt("programId");
                        String programName = programBatchDetailsObj.optString("programName");
                        int periodId = programBatchDetailsObj.optInt("periodId");
                        String periodName = programBatchDetailsObj.optString("periodName");
                        String periodPrintName = programBatchDetailsObj.optString("periodPrintName");
                        int sectionId = programBatchDetailsObj.optInt("sectionId");
                        int batchId = programBatchDetailsObj.optInt("batchId");
                        String batchName = programBatchDetailsObj.optString("batchName");
                        String batchPrintName = programBatchDetailsObj.optString("batchPrintName");
                        int progBatchSeatTypeId = programBatchDetailsObj.optInt("progBatchSeatTypeId");
                        int programGroupId = programBatchDetailsObj.optInt("programGroupId");

                        sharedPrefrenceManager.setBatchIDInSP(batchId);
                        sharedPrefrenceManager.setProgramIDInSP(programId);
                        sharedPrefrenceManager.setPeriodIDInSP(periodId);
                        sharedPrefrenceManager.setSectionIDInSP(sectionId);
                        sharedPrefrenceManager.setProgramBatchSeatTypeIdInSP(progBatchSeatTypeId);
                        sharedPrefrenceManager.setProgramGroupIdInSP(programGroupId);
                        ExamResult_Dto examResult_dto= new ExamResult_Dto();
                        examResult_dto.setProgramName(programName);
                        examResult_dto.setProgramId(String.valueOf(programId));
                        examResult_dto.setBatch(batchName);
                        examResult_dto.setBatchPrintName(batchPrintName);
                        examResult_dto.setBatchId(String.valueOf(batchId));
                        examResult_dto.setPeriod(periodName);
                        examResult_dto.setPeriodPrintName(periodPrintName);
                        examResult_dto.setPeriodId(String.valueOf(periodId));
                        sharedPrefrenceManager.setExamResult_Dto("exam_result",examResult_dto);
                    }
                    // The current program id comes first, then each past program id not already in
                    // the list. For example, current 12 with past 12 and 15 stores "12,15".
                    // programId stays 0 when batch details are missing, giving for example "0,15".
                    // The list is stored only when pastProgramBatchDetails exists. A past entry
                    // without programId throws and ends the method with FALSE.
                    ArrayList<String> program_ids = new ArrayList<>();
                    program_ids.add(String.valueOf(programId));
                    JSONArray pastProgramBatchDetailsArray = dataObj.optJSONArray("pastProgramBatchDetails");
                    if (pastProgramBatchDetailsArray != null) {
                        for (int i = 0; i < pastProgramBatchDetailsArray.length(); i++) {
                            JSONObject pastProgramBatchDetailsObj = pastProgramBatchDetailsArray.optJSONObject(i);
                            int pastProgramID = pastProgramBatchDetailsObj.getInt("programId");
                            String pastProgramId = String.valueOf(pastProgramID);
                            if (!program_ids.contains(pastProgramId)) {
                                program_ids.add(pastProgramId);
                            }
                        }
                        String programIds = program_ids.toString().replace("[", "").replace("]", "").replace(", ", ",");
                        sharedPrefrenceManager.setProgramIdsInSP(programIds);
                    }
                }

                JSONArray arrayOfAttendanceTypesArray = jsonObject.optJSONArray("arrayOfAttendanceTypes");
                // All three attendance flags are cleared first, so only the types present in this
                // reply end up true.
                sharedPrefrenceManager.setIsCompleteDayStatusInSP(false);
                sharedPrefrenceManager.setIsCourseLevelStatusInSP(false);
                sharedPrefrenceManager.setIsMultipleSessionStatusInSP(false);
                if (arrayOfAttendanceTypesArray != null && arrayOfAttendanceTypesArray.length() > 0) {
                    for (int i = 0; i < arrayOfAttendanceTypesArray.length(); i++) {
                        JSONObject arrayOfAttendanceTypesObj = arrayOfAttendanceTypesArray.optJSONObject(i);
                        if (arrayOfAttendanceTypesObj.has("studentAttendanceType")) {
                            String studentAttendanceType = arrayOfAttendanceTypesObj.getString("studentAttendanceType");
                            // Each known type sets its own flag, and unknown types set none. The
                            // stored attendance type is overwritten on each pass, so the last
                            // entry with a type is the one kept. The stored count is the full
                            // array length, including entries without a type.
                            switch (studentAttendanceType) {
                                case "COURSE_LEVEL":
                                    sharedPrefrenceManager.setIsCourseLevelStatusInSP(true);
                                    break;
                                case "COMPLETE_DAY":
                                    sharedPrefrenceManager.setIsCompleteDayStatusInSP(true);
                                    break;
                                case "MULTIPLE_SESSION":
                                    sharedPrefrenceManager.setIsMultipleSessionStatusInSP(true);
                                    break;
                            }
                            sharedPrefrenceManager.setAttendanceTypeInSP(studentAttendanceType);
                        }
                    }
                    sharedPrefrenceManager.setAttendanceTypeCountInSP(arrayOfAttendanceTypesArray.length());
                    // Login status is set true only when at least one attendance entry exists; an
                    // empty or missing array leaves the stored status unchanged.
                    sharedPrefrenceManager.setUserLoginStatusInSP(true);
                }

                JSONArray arrayOfMobileTranslationsArray = jsonObject.optJSONArray("arrayOfMobileTranslations");
                // Each translation becomes a TranslationKeys holding its id, key, default value
                // and customer value, in array order.
                listKeys = new ArrayList<>();
                if (arrayOfMobileTranslationsArray != null && arrayOfMobileTranslationsArray.length() > 0) {
                    for (int i = 0; i < arrayOfMobileTranslationsArray.length(); i++) {
                        JSONObject translationsObj = arrayOfMobileTranslationsArray.getJSONObject(i);
                        int translationID = translationsObj.optInt("id");
                        String keyName = translationsObj.optString("keyName");
                        String defaultValue = translationsObj.optString("defaultValue");
                        String customerDefineValue = translationsObj.optString("customerDefineValue");

                        listKeys.add(new TranslationKeys(translationID, keyName, defaultValue, customerDefineValue));
                    }

                    if (listKeys != null && listKeys.size() > 0) {
                        sharedPrefrenceManager.setTranslationKeyList("translation_keys", listKeys);
                    }

                    // Push registration is reached only through a non-empty translations array.
                    // Without one, the method falls through to FALSE even though the profile
                    // fields are already stored.
                    return sendFCMTokenToServer();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ProjectUtils.showLog("LoginManager1", "" + e.getMessage());
            }
        }
        return LoginResponseType.FALSE;
    }

    /**
     * Collects each admission detail's id into a comma list, so ids 101 and 102 give "101,102". An
     * entry without an id is skipped, because its JSONException is caught per entry. A null entry
     * throws outside that catch and ends saveFeaturesInfo with FALSE. The stored list is read back
     * as the admissionIds parameter of the campus request.
     */
    private void getAdmissionIds(JSONArray admissionDetails) {
        ArrayList<String> admissionIDList = new ArrayList<>();
        for (int i = 0; i < admissionDetails.length(); i++) {
            JSONObject obj = admissionDetails.optJSONObject(i);
            try {
                String admissionId = String.valueOf(obj.getInt("id"));
                admissionIDList.add(admissionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String admissionIDs = admissionIDList.toString().replace("[", "").replace("]", "").replace(", ", ",");
        sharedPrefrenceManager.setAdmissionIDsInSP(admissionIDs);
    }

    /**
     * Posts an empty map to the push registration endpoint and passes a non-null reply to
     * saveFirebaseID.
     */
    private LoginResponseType sendFCMTokenToServer() {
        hashMap = new HashMap<>();
        responseObject = serverCalls.sendDataToServer(context, hashMap, "fcmRegistration");
        if (responseObject != null) {
            return saveFirebaseID(responseObject);
        } else {
            return LoginResponseType.FALSE;
        }
    }

    /**
     * The reply must carry a numeric firebaseID; getLong throws when it is absent or not a number,
     * which gives FALSE. The chain moves on to the campus lookup only after the id is stored.
     */
    private LoginResponseType saveFirebaseID(JSONObject jsonObject) {
        ProjectUtils.showLog("LoginManager2", "" + jsonObject);
        try {
            long firebaseID = jsonObject.getLong("firebaseID");
            sharedPrefrenceManager.setFirebaseIDInSP(firebaseID);
            return getChangeBrandCampusFromServer();
        } catch (Exception e) {
            e.printStackTrace();
            return LoginResponseType.FALSE;
        }
    }

    /**
     * Requests the first page of campuses for the stored admission ids: page 1, start 0, at most
     * 25 entries.
     */
    private LoginResponseType getChangeBrandCampusFromServer() {
        hashMap = new HashMap<>();
        String admissionIDs = sharedPrefrenceManager.getAdmissionIDsFromKey();
        hashMap.put("admissionIds", admissionIDs);
        hashMap.put("page", String.valueOf(1));
        hashMap.put("start", String.valueOf(0));
        hashMap.put("limit", String.valueOf(25));
        responseObject = serverCalls.sendDataToServer(context, hashMap, "changeBrandCampus");
        if (responseObject != null) {
            return saveBrandCampusDetails(responseObject);
        } else {
            return LoginResponseType.FALSE;
        }
    }

    /**
     * Stores the number of campus entries. It then replaces the stored location name with the
     * value of the first entry whose id equals the stored location id. With no match, the name
     * from the profile reply stays. If the array is absent, campusArray is null, the length call
     * throws and the method returns FALSE. Otherwise it returns TRUE, which ends a student or
     * parent login.
     */
    private LoginResponseType saveBrandCampusDetails(JSONObject jsonObject) {
        ProjectUtils.showLog("LoginManager3", "" + jsonObject);
        try {
            JSONArray campusArray = jsonObject.optJSONArray("whatever");
            int savedAcademyLocationID = sharedPrefrenceManager.getAcademyLocationIDFromKey();
            sharedPrefrenceManager.setBrandCampusCountInSP(campusArray.length());
            for (int i = 0; i < campusArray.length(); i++) {
                JSONObject campusObj = campusArray.optJSONObject(i);
                int academyLocationID = campusObj.optInt("id");
                String academyLocationName = campusObj.optString("value");
                if (savedAcademyLocationID == academyLocationID) {
                    sharedPrefrenceManager.setAcademyLocationNameInSP(academyLocationName);
                    break;
                }
            }
            return LoginResponseType.TRUE;
        } catch (Exception e) {
            e.printStackTrace();
            return LoginResponseType.FALSE;
        }
    }

}
