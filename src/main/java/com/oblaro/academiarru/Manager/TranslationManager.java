package com.oblaro.academiarru.Manager;

import android.content.Context;

import com.oblaro.academiarru.Modules.Login.TranslationKeys;

import java.util.ArrayList;

/**
 * The academy's texts for titles and messages, from the translations stored at login. Before
 * login, or for a key the academy did not send, the English default is used.
 */
public class TranslationManager {
    public String INFORMATION_TITLE_KEY;
    public String WARNING_TITLE_KEY;
    public String SERVER_ERROR_MESSAGE_KEY;
    public String DASHBOARD_TITLE_KEY;
    public String HOME_KEY;
    public String MY_REQUESTS_KEY;
    public String LOGOUT_KEY;
    public String MYPROFILE_KEY;
    public String RESET_PASSWORD_KEY;
    public String RATE_REVIEW_KEY;
    public String FEEDBACK_KEY;
    public String SWITCH_STUDENT_KEY;
    public String MYCOURSE_KEY;
    public String ATTENDANCE_KEY;
    public String FEES_KEY;
    public String ASSIGNMENT_KEY;
    public String EXAMRESULT_KEY;
    public String EVENT_KEY;
    public String TIMETABLE_KEY;
    public String CIRCULAR_KEY;
    public String ACADEMIA_DRIVE_KEY;
    public String SERVICES_KEY;
    public String GROUPS_KEY;
    public String SHARE_APP_CONTENT_KEY;
    public String COURSE_WISE_KEY1;
    public String DAY_WISE_KEY;
    public String TIMETABLE_INFO_ERROR_KEY;
    public String PRESENT_KEY;
    public String ABSENT_KEY;
    public String OTHER_KEY;
    public String TOTAL_CLASSES_KEY;
    public String OVERALL_KEY;
    public String THISMONTH_KEY;
    public String ATTENDANCE_INFO_ERROR_KEY;
    public String MY_COMMITTEES_KEY;
    public String ACADEMY_LOCATION_KEY;
    public String MY_COMMUNITY_KEY;
    public String CURRENT_KEY;
    public String PAST_KEY;
    public String COMMUNITY_NAME_KEY;
    public String DATE_OF_JOINING_KEY;
    public String DATE_OF_EXIT_KEY;
    public String REMARKS_KEY;
    public String GRADE_BOOK_KEY;
    public String GRADEBOOK_NOT_FOUND_KEY;
    public String RAISE_REQUEST_KEY;
    public String REQUEST_LIST_KEY;
    public String REQUESTER_DETAILS_KEY;
    public String ASSIGNED_TO_KEY;
    public String REQUEST_CATEGORY_KEY;
    public String REQUEST_TYPE_KEY;
    public String REQUEST_REASON_REMARK_KEY;
    public String MANDATORY_DOCUMENTS_KEY;
    public String VOLUNTARY_DOCUMENT_KEY;
    public String REQUESTER_NAME_KEY;
    public String BATCH_KEY;
    public String PROGRAM_KEY;
    public String EMAILID_KEY;
    public String MOBILE_NUMBER_KEY;
    public String HOMEWORK_ASSIGNMENT_KEY;
    public String COURSE_VARIANT_KEY;
    public String FACULTY_KEY;
    public String COURSE_STATUS_KEY;
    public String ATTACHMENT_KEY;
    public String PUBLISH_DATE_KEY;
    public String DUE_ON_KEY;
    // Profile
    public String STD_ID_KEY;
    public String PROFILE_INFORMATION_KEY;
    public String FEE_PAYER_NAME_KEY;
    public String FEE_PAYER_TYPE_KEY;
    public String TELEPHONE_WORK_KEY;
    public String ADDRESS_KEY;
    public String CONSENT_TO_CHECK_CREDIT_KEY;
    public String DOCUMENTS_KEY;
    public String SALUTATION_KEY;
    public String PLACE_OF_BIRTH_KEY;
    public String PLACE_OF_BIRTH_OTHER_LANGUAGE_KEY;
    public String AADHAAR_CARD_NO_KEY;
    public String DISABILITIES_KEY;
    public String CURRENT_EDUCATION_INTERVENTIONS_KEY;
    public String CORRESPONDANCE_LANGUAGE_KEY;
    public String CONTACT_LANGUAGE_KEY;
    public String UPLOAD_DOCUMENT_KEY;
    public String MY_SERVICES_KEY;
    public String SERVICE_NAME_KEY;
    public String START_DATE_KEY;
    public String END_DATE_KEY;
    public String FEE_PLAN_KEY;
    public String FEE_PLAN_RULE_KEY;
    public String FEE_PLAN_STAGE_KEY;
    public String AMOUNT_KEY;
    public String REMARK_KEY;
    public String HOSTEL_DETAILS_KEY;
    public String HOSTEL_CODE_NAME_KEY;
    public String BUILDING_CODE_NAME_KEY;
    public String FLOOR_NO_KEY;
    public String ROOM_NO_KEY;
    public String ROOM_TYPE_KEY;
    public String ALLOTMENT_DATE_KEY;
    public String ALLOTTED_BY_KEY;
    public String STATUS_KEY;
    public String CHECK_IN_KEY;
    public String CHECK_OUT_DATE_KEY;
    public String BED_NO_KEY;

    private final ArrayList<TranslationKeys> keys;

    public TranslationManager(Context context) {
        keys = new SharedPrefrenceManager(context).getTranslationKeyList("translation_keys");
        INFORMATION_TITLE_KEY = text("INFORMATION_TITLE_KEY", "Information");
        WARNING_TITLE_KEY = text("WARNING_TITLE_KEY", "Warning");
        SERVER_ERROR_MESSAGE_KEY = text("SERVER_ERROR_MESSAGE_KEY", "Something went wrong on the server. Please try again.");
        DASHBOARD_TITLE_KEY = text("DASHBOARD_TITLE_KEY", "Dashboard");
        HOME_KEY = text("HOME_KEY", "Home");
        MY_REQUESTS_KEY = text("MY_REQUESTS_KEY", "My Requests");
        LOGOUT_KEY = text("LOGOUT_KEY", "Logout");
        MYPROFILE_KEY = text("MYPROFILE_KEY", "My Profile");
        RESET_PASSWORD_KEY = text("RESET_PASSWORD_KEY", "Reset Password");
        RATE_REVIEW_KEY = text("RATE_REVIEW_KEY", "Rate & Review");
        FEEDBACK_KEY = text("FEEDBACK_KEY", "Feedback");
        SWITCH_STUDENT_KEY = text("SWITCH_STUDENT_KEY", "Switch Student");
        MYCOURSE_KEY = text("MYCOURSE_KEY", "My Courses");
        ATTENDANCE_KEY = text("ATTENDANCE_KEY", "Attendance");
        FEES_KEY = text("FEES_KEY", "Fees");
        ASSIGNMENT_KEY = text("ASSIGNMENT_KEY", "Assignments");
        EXAMRESULT_KEY = text("EXAMRESULT_KEY", "Exam Result");
        EVENT_KEY = text("EVENT_KEY", "Events");
        TIMETABLE_KEY = text("TIMETABLE_KEY", "Timetable");
        CIRCULAR_KEY = text("CIRCULAR_KEY", "Circulars");
        ACADEMIA_DRIVE_KEY = text("ACADEMIA_DRIVE_KEY", "Academia Drive");
        SERVICES_KEY = text("SERVICES_KEY", "Services");
        GROUPS_KEY = text("GROUPS_KEY", "Groups");
        SHARE_APP_CONTENT_KEY = text("SHARE_APP_CONTENT_KEY", "Stay up to date with Riverside Academy: download the Academia app.");
        COURSE_WISE_KEY1 = text("COURSE_WISE_KEY1", "Course Wise");
        DAY_WISE_KEY = text("DAY_WISE_KEY", "Day Wise");
        TIMETABLE_INFO_ERROR_KEY = text("TIMETABLE_INFO_ERROR_KEY", "Timetable details are not available.");
        PRESENT_KEY = text("PRESENT_KEY", "Present");
        ABSENT_KEY = text("ABSENT_KEY", "Absent");
        OTHER_KEY = text("OTHER_KEY", "Other");
        TOTAL_CLASSES_KEY = text("TOTAL_CLASSES_KEY", "Total Classes");
        OVERALL_KEY = text("OVERALL_KEY", "Overall");
        THISMONTH_KEY = text("THISMONTH_KEY", "This Month");
        ATTENDANCE_INFO_ERROR_KEY = text("ATTENDANCE_INFO_ERROR_KEY", "Attendance details are not available.");
        MY_COMMITTEES_KEY = text("MY_COMMITTEES_KEY", "My Committees");
        ACADEMY_LOCATION_KEY = text("ACADEMY_LOCATION_KEY", "Campus");
        MY_COMMUNITY_KEY = text("MY_COMMUNITY_KEY", "My Community");
        CURRENT_KEY = text("CURRENT_KEY", "Current");
        PAST_KEY = text("PAST_KEY", "Past");
        COMMUNITY_NAME_KEY = text("COMMUNITY_NAME_KEY", "Community Name");
        DATE_OF_JOINING_KEY = text("DATE_OF_JOINING_KEY", "Date of Joining");
        DATE_OF_EXIT_KEY = text("DATE_OF_EXIT_KEY", "Date of Exit");
        REMARKS_KEY = text("REMARKS_KEY", "Remarks");
        GRADE_BOOK_KEY = text("GRADE_BOOK_KEY", "Gradebook");
        GRADEBOOK_NOT_FOUND_KEY = text("GRADEBOOK_NOT_FOUND_KEY", "Gradebook not found.");
        RAISE_REQUEST_KEY = text("RAISE_REQUEST_KEY", "Raise Request");
        REQUEST_LIST_KEY = text("REQUEST_LIST_KEY", "Request List");
        REQUESTER_DETAILS_KEY = text("REQUESTER_DETAILS_KEY", "Requester Details");
        ASSIGNED_TO_KEY = text("ASSIGNED_TO_KEY", "Assigned to");
        REQUEST_CATEGORY_KEY = text("REQUEST_CATEGORY_KEY", "Request Category");
        REQUEST_TYPE_KEY = text("REQUEST_TYPE_KEY", "Request Type");
        REQUEST_REASON_REMARK_KEY = text("REQUEST_REASON_REMARK_KEY", "Request Reason Remark");
        MANDATORY_DOCUMENTS_KEY = text("MANDATORY_DOCUMENTS_KEY", "Mandatory Documents");
        VOLUNTARY_DOCUMENT_KEY = text("VOLUNTARY_DOCUMENT_KEY", "Voluntary Document");
        REQUESTER_NAME_KEY = text("REQUESTER_NAME_KEY", "Requester Name");
        BATCH_KEY = text("BATCH_KEY", "Batch");
        PROGRAM_KEY = text("PROGRAM_KEY", "Program");
        EMAILID_KEY = text("EMAILID_KEY", "Email ID");
        MOBILE_NUMBER_KEY = text("MOBILE_NUMBER_KEY", "Mobile Number");
        HOMEWORK_ASSIGNMENT_KEY = text("HOMEWORK_ASSIGNMENT_KEY", "Homework");
        COURSE_VARIANT_KEY = text("COURSE_VARIANT_KEY", "Course Variant");
        FACULTY_KEY = text("FACULTY_KEY", "Faculty");
        COURSE_STATUS_KEY = text("COURSE_STATUS_KEY", "Course Status");
        ATTACHMENT_KEY = text("ATTACHMENT_KEY", "Attachment");
        PUBLISH_DATE_KEY = text("PUBLISH_DATE_KEY", "Publish Date");
        DUE_ON_KEY = text("DUE_ON_KEY", "Due On");
        // Profile
        STD_ID_KEY = text("STD_ID_KEY", "Student ID");
        PROFILE_INFORMATION_KEY = text("PROFILE_INFORMATION_KEY", "Profile Information");
        FEE_PAYER_NAME_KEY = text("FEE_PAYER_NAME_KEY", "Fee Payer Name");
        FEE_PAYER_TYPE_KEY = text("FEE_PAYER_TYPE_KEY", "Fee Payer Type");
        TELEPHONE_WORK_KEY = text("TELEPHONE_WORK_KEY", "Telephone (Work)");
        ADDRESS_KEY = text("ADDRESS_KEY", "Address");
        CONSENT_TO_CHECK_CREDIT_KEY = text("CONSENT_TO_CHECK_CREDIT_KEY", "Consent to Credit Check");
        DOCUMENTS_KEY = text("DOCUMENTS_KEY", "Documents");
        SALUTATION_KEY = text("SALUTATION_KEY", "Salutation");
        PLACE_OF_BIRTH_KEY = text("PLACE_OF_BIRTH_KEY", "Place of Birth");
        PLACE_OF_BIRTH_OTHER_LANGUAGE_KEY = text("PLACE_OF_BIRTH_OTHER_LANGUAGE_KEY", "Place of Birth (Other Language)");
        AADHAAR_CARD_NO_KEY = text("AADHAAR_CARD_NO_KEY", "Aadhaar Card No");
        DISABILITIES_KEY = text("DISABILITIES_KEY", "Disabilities");
        CURRENT_EDUCATION_INTERVENTIONS_KEY = text("CURRENT_EDUCATION_INTERVENTIONS_KEY", "Current Education Interventions");
        CORRESPONDANCE_LANGUAGE_KEY = text("CORRESPONDANCE_LANGUAGE_KEY", "Correspondence Language");
        CONTACT_LANGUAGE_KEY = text("CONTACT_LANGUAGE_KEY", "Contact Language");
        UPLOAD_DOCUMENT_KEY = text("UPLOAD_DOCUMENT_KEY", "Upload Document");
        MY_SERVICES_KEY = text("MY_SERVICES_KEY", "My Services");
        SERVICE_NAME_KEY = text("SERVICE_NAME_KEY", "Service Name");
        START_DATE_KEY = text("START_DATE_KEY", "Start Date");
        END_DATE_KEY = text("END_DATE_KEY", "End Date");
        FEE_PLAN_KEY = text("FEE_PLAN_KEY", "Fee Plan");
        FEE_PLAN_RULE_KEY = text("FEE_PLAN_RULE_KEY", "Fee Plan Rule");
        FEE_PLAN_STAGE_KEY = text("FEE_PLAN_STAGE_KEY", "Fee Plan Stage");
        AMOUNT_KEY = text("AMOUNT_KEY", "Amount");
        REMARK_KEY = text("REMARK_KEY", "Remark");
        HOSTEL_DETAILS_KEY = text("HOSTEL_DETAILS_KEY", "Hostel Details");
        HOSTEL_CODE_NAME_KEY = text("HOSTEL_CODE_NAME_KEY", "Hostel Code / Name");
        BUILDING_CODE_NAME_KEY = text("BUILDING_CODE_NAME_KEY", "Building Code / Name");
        FLOOR_NO_KEY = text("FLOOR_NO_KEY", "Floor No.");
        ROOM_NO_KEY = text("ROOM_NO_KEY", "Room No.");
        ROOM_TYPE_KEY = text("ROOM_TYPE_KEY", "Room Type");
        ALLOTMENT_DATE_KEY = text("ALLOTMENT_DATE_KEY", "Allotment Date");
        ALLOTTED_BY_KEY = text("ALLOTTED_BY_KEY", "Allotted by");
        STATUS_KEY = text("STATUS_KEY", "Status");
        CHECK_IN_KEY = text("CHECK_IN_KEY", "Check In Date");
        CHECK_OUT_DATE_KEY = text("CHECK_OUT_DATE_KEY", "Check Out Date");
        BED_NO_KEY = text("BED_NO_KEY", "Bed No.");
    }

    private String text(String keyName, String defaultText) {
        for (TranslationKeys key : keys) {
            if (key.getKeyName().equals(keyName)) {
                return key.getCustomerDefineValue().isEmpty() ? key.getDefaultValue() : key.getCustomerDefineValue();
            }
        }
        return defaultText;
    }
}
