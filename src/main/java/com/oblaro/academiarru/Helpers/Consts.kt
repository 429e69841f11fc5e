/*
 * Gathers the app's shared compile-time constants into one singleton, and holds no state or
 * behaviour. Most members are string keys for screens and actions, and most of those take their
 * constant's name, minus the _KEY suffix, as their value. The rest are lowercase or camelCase keys
 * for IDs, filters and lists, portal IDs, short request-type codes, human-readable labels, and a
 * few numbers. Every member is a const val, so the compiler copies each value into the code that
 * reads it, and changing a value only takes effect in code that is recompiled. Matching on these
 * strings is exact and case-sensitive, so a value must be copied character for character.
 */
package com.oblaro.academiarru.Helpers

/**
 * A Kotlin object whose members are all const val, so reading any of them runs no initializer and
 * no instance data can change at runtime; const values can also serve as when-branch conditions
 * and annotation arguments.
 */
object Consts {
    /**
     * The L suffix makes this a Long, and Kotlin rejects == between a Long and an Int, so an
     * equality check against it needs a Long on the other side.
     */
    const val FILE_SIZE = 25000L
    /**
     * Unlike FILE_SIZE just above, this is a String naming a key, not a numeric value.
     */
    const val SIZE_FILE = "size_file"
    /**
     * Also a Long; no unit is stated here, so check how callers apply it before changing the
     * number.
     */
    const val SPLASH_TIME_OUT = 300L

    const val IMAGE_URI_CAMERA = "image_uri_camera"

    const val SELECTED_DATA = "selected_data"

    /**
     * Casing is not uniform in this group: this value is upper case, AIMY_BOX_KEY's value is mixed
     * case, and TRANSLATION_KEYS is lower case. Because string matching is case-sensitive, each
     * value must be used exactly as written.
     */
    const val ACADEMIA_DRIVE_KEY = "ACADEMIA_DRIVE"
    const val AIMY_BOX_KEY = "AimyboxKey"

    const val TRANSLATION_KEYS = "translation_keys"
    /**
     * From here most keys follow one pattern, where the value is the name with _KEY dropped:
     * ASSIGNMENTS_KEY holds "ASSIGNMENTS" and COURSES_VIEW_KEY holds "COURSES_VIEW". Code that
     * compares strings cannot tell apart two keys given the same value, so a new key needs a value
     * not used elsewhere in the group.
     */
    const val ACADEMIA_INFO_KEY = "ACADEMIA_INFO"
    const val ASSIGNMENTS_KEY = "ASSIGNMENTS"
    const val CIRCULARS_KEY = "CIRCULARS"
    const val CIRCULAR_ATTACHMENT_KEY = "CIRCULAR_ATTACHMENT"
    const val CIRCULAR_VIEW_KEY = "CIRCULAR_VIEW"
    /**
     * The NOT_FOUND_ prefix gives a separate string for the missing case beside the matching
     * attachment key, as with CIRCULAR_ATTACHMENT_KEY and this one; the same pairing recurs for
     * homework, gradebook, marksheet, documents, events, notifications and hostel details.
     */
    const val NOT_FOUND_CIRCULAR_ATTACHMENT_KEY = "NOT_FOUND_CIRCULAR_ATTACHMENT"
    /**
     * The _FAIL keys sit beside the success or screen keys they relate to, for example
     * MY_COMMUNITIES_ADD_KEY and this one, or HOMEWORK_ASSIGNMENT_SUBMIT_KEY and
     * HOMEWORK_ASSIGNMENT_SUBMIT_FAIL_KEY, giving each outcome its own string.
     */
    const val ADD_COMMUNITY_FAIL_KEY = "ADD_COMMUNITY_FAIL"
    const val EDIT_COMMUNITY_FAIL_KEY = "EDIT_COMMUNITY_FAIL"
    const val ADD_MEDICAL_CONDITIONS_KEY = "ADD_MEDICAL_CONDITIONS"
    const val ADD_SERVICE_FAIL_KEY = "ADD_SERVICE_FAIL"
    const val EDIT_SERVICE_FAIL_KEY = "EDIT_SERVICE_FAIL"
    const val COURSES_KEY = "COURSES"
    /**
     * Filter keys come in pairs, a FILTER key and a FILTER_APPLY key, here for courses and below
     * for homework, the three attendance views and my requests; both halves of a pair share a
     * prefix.
     */
    const val COURSES_FILTER_KEY = "COURSES_FILTER"
    const val COURSES_FILTER_APPLY_KEY = "COURSES_FILTER_APPLY"
    const val COURSES_MENU_KEY = "COURSES_MENU"
    const val COURSES_PROOF_OF_REGISTRATION_KEY = "COURSES_PROOF_OF_REGISTRATION"
    const val COURSES_TO_ATTENDANCE_KEY = "COURSES_TO_ATTENDANCE"
    const val COURSES_TO_HOMEWORK_ASSIGNMENT_KEY = "COURSES_TO_HOMEWORK_ASSIGNMENT"
    const val COURSES_TO_TIMETABLE_KEY = "COURSES_TO_TIMETABLE"
    const val COURSES_TO__SESSION_DIARY_KEY = "COURSES_TO__SESSION_DIARY"
    const val COURSES_VIEW_KEY = "COURSES_VIEW"
    const val COURSE_SESSION_DIARY_KEY = "COURSE_SESSION_DIARY"
    const val COURSE_SESSION_DIARY_ATTACHMENT_KEY = "COURSE_SESSION_DIARY_ATTACHMENT"
    const val COURSE_SESSION_DIARY_COURSE_VIEW_KEY = "COURSE_SESSION_DIARY_COURSE_VIEW"
    const val HOMEWORK_ASSIGNMENT_ATTACHMENT_KEY = "HOMEWORK_ASSIGNMENT_ATTACHMENT"
    const val HOMEWORK_ASSIGNMENT_COURSE_VIEW_KEY = "HOMEWORK_ASSIGNMENT_COURSE_VIEW"

    const val NOT_FOUND_HOMEWORK_ASSIGNMENT_KEY = "NOT_FOUND_HOMEWORK_ASSIGNMENT"
    const val HOMEWORK_ASSIGNMENT_DETAIL_KEY = "HOMEWORK_ASSIGNMENT_DETAIL"
    const val HOMEWORK_ASSIGNMENT_FILTER_APPLY_KEY = "HOMEWORK_ASSIGNMENT_FILTER_APPLY"
    const val HOMEWORK_ASSIGNMENT_FILTER_KEY = "HOMEWORK_ASSIGNMENT_FILTER"
    const val HOMEWORK_ASSIGNMENT_KEY = "HOMEWORK_ASSIGNMENT"
    const val HOMEWORK_ASSIGNMENT_SAVE_AS_DRAFT_FAIL_KEY = "HOMEWORK_ASSIGNMENT_SAVE_AS_DRAFT_FAIL"
    const val HOMEWORK_ASSIGNMENT_SAVE_AS_DRAFT_KEY = "HOMEWORK_ASSIGNMENT_SAVE_AS_DRAFT"
    const val HOMEWORK_ASSIGNMENT_SUBMIT_FAIL_KEY = "HOMEWORK_ASSIGNMENT_SUBMIT_FAIL"
    const val HOMEWORK_ASSIGNMENT_SUBMIT_KEY = "HOMEWORK_ASSIGNMENT_SUBMIT"
    const val ATTENDANCE_KEY = "ATTENDANCE"
    const val CONSOLIDATED_ATTENDANCE_KEY = "CONSOLIDATED_ATTENDANCE"
    /**
     * Attendance has three parallel families, course-wise, program-wise and session-wise, each
     * with the same six suffixes: CALENDAR_SWIPE, CALENDAR_TAP, PERCENTAGE_VIEW_SWIPE, FILTER,
     * FILTER_APPLY and VIEW. A suffix added to one family has no counterpart in the other two
     * until it is added there as well.
     */
    const val ATTENDANCE_COURSE_WISE_KEY = "ATTENDANCE_COURSE_WISE"
    const val NOT_FOUND_PROOF_OF_REGISTRATION_KEY = "NOT_FOUND_PROOF_OF_REGISTRATION"
    const val ATTENDANCE_COURSE_WISE_CALENDAR_SWIPE_KEY = "ATTENDANCE_COURSE_WISE_CALENDAR_SWIPE"
    const val ATTENDANCE_COURSE_WISE_CALENDAR_TAP_KEY = "ATTENDANCE_COURSE_WISE_CALENDAR_TAP"
    const val ATTENDANCE_COURSE_WISE_PERCENTAGE_VIEW_SWIPE_KEY =
        "ATTENDANCE_COURSE_WISE_PERCENTAGE_VIEW_SWIPE"
    const val ATTENDANCE_COURSE_WISE_FILTER_KEY = "ATTENDANCE_COURSE_WISE_FILTER"
    const val ATTENDANCE_COURSE_WISE_FILTER_APPLY_KEY = "ATTENDANCE_COURSE_WISE_FILTER_APPLY"
    const val ATTENDANCE_COURSE_WISE_VIEW_KEY = "ATTENDANCE_COURSE_WISE_VIEW"
    const val ATTENDANCE_PROGRAM_WISE_KEY = "ATTENDANCE_PROGRAM_WISE"
    const val ATTENDANCE_PROGRAM_WISE_CALENDAR_SWIPE_KEY = "ATTENDANCE_PROGRAM_WISE_CALENDAR_SWIPE"
    const val ATTENDANCE_PROGRAM_WISE_CALENDAR_TAP_KEY = "ATTENDANCE_PROGRAM_WISE_CALENDAR_TAP"
    const val ATTENDANCE_PROGRAM_WISE_PERCENTAGE_VIEW_SWIPE_KEY =
        "ATTENDANCE_PROGRAM_WISE_PERCENTAGE_VIEW_SWIPE"
    const val ATTENDANCE_PROGRAM_WISE_FILTER_KEY = "ATTENDANCE_PROGRAM_WISE_FILTER"
    const val ATTENDANCE_PROGRAM_WISE_FILTER_APPLY_KEY = "ATTENDANCE_PROGRAM_WISE_FILTER_APPLY"
    const val ATTENDANCE_PROGRAM_WISE_VIEW_KEY = "ATTENDANCE_PROGRAM_WISE_VIEW"
    const val ATTENDANCE_SESSION_WISE_KEY = "ATTENDANCE_SESSION_WISE"
    const val ATTENDANCE_SESSION_WISE_CALENDAR_SWIPE_KEY =
        "ATTENDANCE_SESSION_WISE_CALENDAR_SWIPE"
    const val ATTENDANCE_SESSION_WISE_CALENDAR_TAP_KEY = "ATTENDANCE_SESSION_WISE_CALENDAR_TAP"
    const val ATTENDANCE_SESSION_WISE_PERCENTAGE_VIEW_SWIPE_KEY =
        "ATTENDANCE_SESSION_WISE_PERCENTAGE_VIEW_SWIPE"
    const val ATTENDANCE_SESSION_WISE_FILTER_KEY = "ATTENDANCE_SESSION_WISE_FILTER"
    const val ATTENDANCE_SESSION_WISE_FILTER_APPLY_KEY = "ATTENDANCE_SESSION_WISE_FILTER_APPLY"
    const val ATTENDANCE_SESSION_WISE_VIEW_KEY = "ATTENDANCE_SESSION_WISE_VIEW"
    /**
     * Timetable keys reuse the CALENDAR_SWIPE and CALENDAR_TAP suffixes from the attendance
     * families, but have COURSE_WISE and DAY_WISE variants instead of program and session ones.
     */
    const val TIMETABLE_KEY = "TIMETABLE"
    const val TIMETABLE_CALENDAR_SWIPE_KEY = "TIMETABLE_CALENDAR_SWIPE"
    const val TIMETABLE_CALENDAR_TAP_KEY = "TIMETABLE_CALENDAR_TAP"
    const val TIMETABLE_COURSE_WISE_KEY = "TIMETABLE_COURSE_WISE"
    const val TIMETABLE_DAY_WISE_KEY = "TIMETABLE_DAY_WISE"
    const val TIMETABLE_COURSE_VIEW_KEY = "TIMETABLE_COURSE_VIEW"
    const val GRADEBOOK_KEY = "GRADEBOOK"
    const val GRADEBOOK_ATTACHMENT_KEY = "GRADEBOOK_ATTACHMENT"
    const val NOT_FOUND_GRADEBOOK_KEY = "NOT_FOUND_GRADEBOOK"
    const val MARKSHEET_KEY = "MARKSHEET"
    const val MARKSHEET_ATTACHMENT_KEY = "MARKSHEET_ATTACHMENT"
    const val NOT_FOUND_MARKSHEET_KEY = "NOT_FOUND_MARKSHEET"
    const val HALL_TICKET_KEY = "HALL_TICKET"
    const val HALLTICKET_ATTACHMENT_KEY = "HALLTICKET_ATTACHMENT"
    const val NOT_FOUND_HALLTICKET_KEY = "NOT_FOUND_HALLTICKET"
    const val DOCUMENTS_KEY = "DOCUMENTS"
    const val DOCUMENT_VIEW_KEY = "DOCUMENT_VIEW"
    const val DOCUMENT_VIEW_ATTACHMENT_KEY = "DOCUMENT_VIEW_ATTACHMENT"
    const val DOCUMENT_ADD_KEY = "DOCUMENT_ADD"
    const val NOT_FOUND_DOCUMENT_ATTACHMENT_KEY = "NOT_FOUND_DOCUMENT_ATTACHMENT"
    const val EVENTS_KEY = "EVENTS"
    const val EVENT_VIEW_KEY = "EVENT_VIEW"
    const val EVENT_ATTACHMENT_KEY = "EVENT_ATTACHMENT"
    const val NOT_FOUND_EVENT_ATTACHMENT_KEY = "NOT_FOUND_EVENT_ATTACHMENT"
    /**
     * Three distinct values split events by time (upcoming, ongoing and past), each separate from
     * the general EVENTS_KEY.
     */
    const val UPCOMING_EVENTS_KEY = "UPCOMING_EVENTS"
    const val ONGOING_EVENTS_KEY = "ONGOING_EVENTS"
    const val PAST_EVENTS_KEY = "PAST_EVENTS"
    const val FEES_KEY = "FEES"
    /**
     * INVOICES_ALL, INVOICES_DUE and INVOICES_PAID give each invoice list its own string, separate
     * from the INVOICES_KEY parent.
     */
    const val INVOICES_KEY = "INVOICES"
    const val INVOICES_ALL_KEY = "INVOICES_ALL"
    const val INVOICES_DUE_KEY = "INVOICES_DUE"
    const val INVOICES_PAID_KEY = "INVOICES_PAID"
    const val INVOICE_VIEW_KEY = "INVOICE_VIEW"
    const val INVOICE_ATTACHMENT_VIEW_KEY = "INVOICE_ATTACHMENT_VIEW"
    /**
     * These TECHPROCESS constants hold key names, not the settings themselves; each value is the
     * constant's full name, with no suffix dropped, so the actual merchant, scheme, type and
     * encryption values come from wherever they are looked up under these names.
     */
    const val TECHPROCESS_JSON = "TECHPROCESS_JSON"
    const val TECHPROCESS_ENCRYPTION_KEY = "TECHPROCESS_ENCRYPTION_KEY"
    const val TECHPROCESS_MERCHANT_CODE = "TECHPROCESS_MERCHANT_CODE"
    const val TECHPROCESS_SCHEME_CODE = "TECHPROCESS_SCHEME_CODE"
    const val TECHPROCESS_PAYMENT_TYPE = "TECHPROCESS_PAYMENT_TYPE"
    const val TECHPROCESS_TRANSACTION_TYPE = "TECHPROCESS_TRANSACTION_TYPE"
    const val TECHPROCESS_TRANSACTION_SUBTYPE = "TECHPROCESS_TRANSACTION_SUBTYPE"
    const val RECEIPTS_KEY = "RECEIPTS"
    const val RECEIPT_VIEW_KEY = "RECEIPT_VIEW"
    const val INCIDENTS_KEY = "INCIDENTS"
    const val NOT_FOUND_NOTIFICATION_ATTACHMENT_KEY = "NOT_FOUND_NOTIFICATION_ATTACHMENT"
    const val NOTIFICATION_ATTACHMENT_KEY = "NOTIFICATION_ATTACHMENT"
    const val NOTIFICATION_VIEW_KEY = "NOTIFICATION_VIEW"
    const val GROUPS_KEY = "GROUPS"
    const val RESULTS_KEY = "RESULTS"
    const val RESULT_REPORT_KEY = "RESULT_REPORT"
    const val RESULT_REPORT_VIEW_KEY = "RESULT_REPORT_VIEW"
    /**
     * L2, L3 and L4 give a distinct string to each of those levels, alongside the unsuffixed
     * RESULT_REPORT_VIEW_KEY.
     */
    const val RESULT_REPORT_VIEW_L2_KEY = "RESULT_REPORT_VIEW_L2"
    const val RESULT_REPORT_VIEW_L3_KEY = "RESULT_REPORT_VIEW_L3"
    const val RESULT_REPORT_VIEW_L4_KEY = "RESULT_REPORT_VIEW_L4"
    const val DISCIPLINARY_ACTIVITIES_KEY = "DISCIPLINARY_ACTIVITIES"
    const val POSITIVE_INCIDENTS_KEY = "POSITIVE_INCIDENTS"
    const val NEGATIVE_INCIDENTS_KEY = "NEGATIVE_INCIDENTS"
    const val MISCONDUCTS_KEY = "MISCONDUCTS"
    const val HOSTEL_DETAILS_KEY = "HOSTEL_DETAILS"
    const val HOSTEL_DETAILS_VIEW_KEY = "HOSTEL_DETAILS_VIEW"
    const val HOSTEL_DETAILS_ATTACHMENT_KEY = "HOSTEL_DETAILS_ATTACHMENT"
    const val NOT_FOUND_HOSTEL_DETAILS_ATTACHMENT_KEY = "NOT_FOUND_HOSTEL_DETAILS_ATTACHMENT"
    const val HOSTEL_LEAVE_REQUEST_KEY = "HOSTEL_LEAVE_REQUEST"
    const val HOSTEL_LEAVE_REQUEST_APPLY_KEY = "HOSTEL_LEAVE_REQUEST_APPLY"
    const val HOSTEL_PERSONAL_REQUIREMENTS_KEY = "HOSTEL_PERSONAL_REQUIREMENTS"
    const val TRANSPORT_DETAILS_KEY = "TRANSPORT_DETAILS"
    const val TRANSPORT_DETAILS_VIEW_KEY = "TRANSPORT_DETAILS_VIEW"
    const val EDIT_BANK_DETAILS_KEY = "EDIT_BANK_DETAILS"
    const val EDIT_CONTACT_DETAILS_KEY = "EDIT_CONTACT_DETAILS"
    const val EDIT_PERSONAL_DETAILS_KEY = "EDIT_PERSONAL_DETAILS"
    const val EDIT_PROFILE_KEY = "EDIT_PROFILE"
    const val EDIT_PROFILE_PICTURE_KEY = "EDIT_PROFILE_PICTURE"
    const val EDIT_OTHER_INFORMATION_KEY = "EDIT_OTHER_INFORMATION"
    const val FEE_PAYER_DETAILS_KEY = "FEE_PAYER_DETAILS"
    const val FEE_PAYER_ADD_KEY = "FEE_PAYER_ADD"
    const val FEE_PAYER_VIEW_KEY = "FEE_PAYER_VIEW"
    const val MY_REQUESTS_KEY = "MY_REQUESTS"
    const val MY_REQUEST_VIEW_KEY = "MY_REQUEST_VIEW"
    const val MY_REQUEST_APPROVAL_DETAILS_KEY = "MY_REQUEST_APPROVAL_DETAILS"
    const val MY_REQUEST_FOLLOW_UP_DETAILS_KEY = "MY_REQUEST_FOLLOW_UP_DETAILS"
    const val MY_REQUEST_EXECUTION_DETAILS_KEY = "MY_REQUEST_EXECUTION_DETAILS"
    const val MY_REQUEST_WITHDRAW_KEY = "MY_REQUEST_WITHDRAW"
    const val MY_REQUEST_PRINT_CERTIFICATE_KEY = "MY_REQUEST_PRINT_CERTIFICATE"
    const val RAISE_REQUEST_FAIL_KEY = "RAISE_REQUEST_FAIL"
    /**
     * Each request type has a listing key and an _APPLY key. The ten pairs run from course
     * transfer through withdraw-from-course, and the short codes further down cover most of the
     * same types.
     */
    const val COURSE_TRANSFER_REQUEST_KEY = "COURSE_TRANSFER_REQUEST"
    const val COURSE_TRANSFER_REQUEST_APPLY_KEY = "COURSE_TRANSFER_REQUEST_APPLY"
    const val LEAVE_REQUEST_KEY = "LEAVE_REQUEST"
    const val LEAVE_REQUEST_APPLY_KEY = "LEAVE_REQUEST_APPLY"
    const val GENERAL_REQUEST_KEY = "GENERAL_REQUEST"
    const val GENERAL_REQUEST_APPLY_KEY = "GENERAL_REQUEST_APPLY"
    const val SCHOLARSHIP_REQUEST_KEY = "SCHOLARSHIP_REQUEST"
    const val SCHOLARSHIP_REQUEST_APPLY_KEY = "SCHOLARSHIP_REQUEST_APPLY"
    const val SECTION_TRANSFER_REQUEST_KEY = "SECTION_TRANSFER_REQUEST"
    const val SECTION_TRANSFER_REQUEST_APPLY_KEY = "SECTION_TRANSFER_REQUEST_APPLY"
    const val SCHOOL_LEAVING_REQUEST_KEY = "SCHOOL_LEAVING_REQUEST"
    const val SCHOOL_LEAVING_REQUEST_APPLY_KEY = "SCHOOL_LEAVING_REQUEST_APPLY"
    const val PROGRAM_TRANSFER_REQUEST_KEY = "PROGRAM_TRANSFER_REQUEST"
    const val PROGRAM_TRANSFER_REQUEST_APPLY_KEY = "PROGRAM_TRANSFER_REQUEST_APPLY"
    const val STUDENT_TRANSFER_REQUEST_KEY = "STUDENT_TRANSFER_REQUEST"
    const val STUDENT_TRANSFER_REQUEST_APPLY_KEY = "STUDENT_TRANSFER_REQUEST_APPLY"
    const val WITHDRAW_FROM_PROGRAM_REQUEST_KEY = "WITHDRAW_FROM_PROGRAM_REQUEST"
    const val WITHDRAW_FROM_PROGRAM_REQUEST_APPLY_KEY = "WITHDRAW_FROM_PROGRAM_REQUEST_APPLY"
    const val WITHDRAW_FROM_COURSE_REQUEST_KEY = "WITHDRAW_FROM_COURSE_REQUEST"
    const val WITHDRAW_FROM_COURSE_REQUEST_APPLY_KEY = "WITHDRAW_FROM_COURSE_REQUEST_APPLY"
    const val MY_REQUEST_FILTER_KEY = "MY_REQUEST_FILTER"
    const val MY_REQUEST_FILTER_APPLY_KEY = "MY_REQUEST_FILTER_APPLY"
    /**
     * Communities and services (MY_SERVICES_ below) share the same shape, a base key plus CURRENT,
     * PAST, ADD, EDIT and VIEW, so a change to one set usually has a counterpart in the other.
     */
    const val MY_COMMUNITIES_KEY = "MY_COMMUNITIES"
    const val MY_COMMUNITIES_CURRENT_KEY = "MY_COMMUNITIES_CURRENT"
    const val MY_COMMUNITIES_PAST_KEY = "MY_COMMUNITIES_PAST"
    const val MY_COMMUNITIES_ADD_KEY = "MY_COMMUNITIES_ADD"
    const val MY_COMMUNITIES_EDIT_KEY = "MY_COMMUNITIES_EDIT"
    const val MY_COMMUNITIES_VIEW_KEY = "MY_COMMUNITIES_VIEW"
    const val MY_COMMITTEES_KEY = "MY_COMMITTEES"
    const val MY_COMMITTEES_VIEW_KEY = "MY_COMMITTEES_VIEW"
    const val SERVICES_KEY = "SERVICES"
    const val MY_SERVICES_KEY = "MY_SERVICES"
    const val MY_SERVICES_CURRENT_KEY = "MY_SERVICES_CURRENT"
    const val MY_SERVICES_PAST_KEY = "MY_SERVICES_PAST"
    const val MY_SERVICES_ADD_KEY = "MY_SERVICES_ADD"
    const val MY_SERVICES_EDIT_KEY = "MY_SERVICES_EDIT"
    const val MY_SERVICES_VIEW_KEY = "MY_SERVICES_VIEW"
    const val SWITCH_BRAND_CAMPUS_KEY = "SWITCH_BRAND_CAMPUS"
    const val SWITCH_STUDENT_KEY = "SWITCH_STUDENT"
    const val GOOGLE_SIGN_IN_KEY = "GOOGLE_SIGN_IN"
    /**
     * There is one login key per role (student, parent and faculty), and the separate outcome keys
     * LOGIN_SUCCESSFUL, LOGIN_FAIL_BY_WRONG_PASSWORD, LOGIN_FAIL_BY_SERVER_DOWN and
     * LOGIN_FAIL_BY_SERVER_ERROR keep each failure cause distinguishable.
     */
    const val STUDENT_LOGIN_KEY = "STUDENT_LOGIN"
    const val PARENT_LOGIN_KEY = "PARENT_LOGIN"
    const val FACULTY_LOGIN_KEY = "FACULTY_LOGIN"
    const val LOGIN_SUCCESSFUL_KEY = "LOGIN_SUCCESSFUL"
    const val FORGOT_PASSWORD_KEY = "FORGOT_PASSWORD"
    const val LOGIN_FAIL_BY_WRONG_PASSWORD_KEY = "LOGIN_FAIL_BY_WRONG_PASSWORD"
    const val RESET_PASSWORD_KEY = "RESET_PASSWORD"
    const val RESET_PASSWORD_SUBMIT_KEY = "RESET_PASSWORD_SUBMIT"
    const val PERSONAL_DETAILS_KEY = "PERSONAL_DETAILS"
    const val MEDICAL_CONDITIONS_KEY = "MEDICAL_CONDITIONS"
    const val PARENT_DETAILS_KEY = "PARENT_DETAILS"
    const val EXAM_DOCS_KEY = "EXAM_DOCS"
    const val DRIVE_DOCUMENTS_KEY = "DRIVE_DOCUMENTS"
    const val DRIVE_MEDIA_FILES_KEY = "DRIVE_MEDIA_FILES"
    const val SHARE_FILE_KEY = "SHARE_FILE"
    /**
     * DRIVE_SORT is the general sort key, with BY_DATE and BY_NAME giving each ordering its own
     * value.
     */
    const val DRIVE_SORT_KEY = "DRIVE_SORT"
    const val DRIVE_SORT_BY_DATE_KEY = "DRIVE_SORT_BY_DATE"
    const val DRIVE_SORT_BY_NAME_KEY = "DRIVE_SORT_BY_NAME"
    const val DRIVE_VIEW_DOCUMENT_KEY = "DRIVE_VIEW_DOCUMENT"
    const val DRIVE_VIEW_MEDIA_FILE_KEY = "DRIVE_VIEW_MEDIA_FILE"
    const val DRIVE_VIEW_FOLDER_KEY = "DRIVE_VIEW_FOLDER"
    const val DRIVE_SWIPE_MEDIA_FILE_KEY = "DRIVE_SWIPE_MEDIA_FILE"
    const val LEFT_MENU_KEY = "LEFT_MENU"
    const val RIGHT_MENU_KEY = "RIGHT_MENU"
    const val OPTION_MENU_KEY = "OPTION_MENU"
    const val VOICE_ASSISTANT_KEY = "VOICE_ASSISTANT"
    const val SHARE_APP_KEY = "SHARE_APP"
    const val RATE_AND_REVIEW_APPLICATION_KEY = "RATE_AND_REVIEW_APPLICATION"
    const val GO_TO_DASHBOARD_KEY = "GO_TO_DASHBOARD"
    /**
     * These two drop the _KEY suffix from the name, yet their values follow the same upper-case
     * style as the keys around them.
     */
    const val CERTIFICATE = "CERTIFICATE"
    const val EXAM_RELATED = "EXAM_RELATED"
    const val LOGOUT_KEY = "LOGOUT"
    const val REFRESH_KEY = "REFRESH"
    const val SERVER_ERROR_KEY = "SERVER_ERROR"
    const val LOGIN_FAIL_BY_SERVER_DOWN_KEY = "LOGIN_FAIL_BY_SERVER_DOWN"
    const val LOGIN_FAIL_BY_SERVER_ERROR_KEY = "LOGIN_FAIL_BY_SERVER_ERROR"
    const val LEAVE_FEEDBACK_KEY = "LEAVE_FEEDBACK"
    const val FEEDBACK_SUBMIT_KEY = "FEEDBACK_SUBMIT"
    const val SHOW_HIDE_PASSWORD_KEY = "SHOW_HIDE_PASSWORD"

    /**
     * The only Int in the object; FILE_SIZE and SPLASH_TIME_OUT are Longs, so mixing them in
     * arithmetic widens the result to Long.
     */
    const val MODULES = 11

    /**
     * Portal IDs are Strings, not numbers: "8" == 8 does not compile in Kotlin, so a numeric ID
     * must be converted to a String before it is compared. Each ID sits beside its app-name
     * constant, student first, then parent.
     */
    const val STUDENT_APP_PORTAL_ID = "8"
    const val STUDENT_MOBILE_APP = "STUDENT_MOBILE_APP"
    const val PARENT_APP_PORTAL_ID = "9"
    const val PARENT_MOBILE_APP = "PARENT_MOBILE_APP"
    /**
     * Short request-type codes, each one different. Compare them with equality, not prefixes:
     * "ST".startsWith-style matching would also accept "STDTRAN", so a section-transfer check
     * would wrongly catch student transfers.
     */
    const val CODE_LEAVE_REQUEST = "LR"
    const val CODE_PROGRAM_TRANSFER = "PT"
    const val CODE_SECTION_TRANSFER = "ST"
    const val CODE_STUDENT_TRANSFER = "STDTRAN"
    const val CODE_SCHOOL_LEAVING = "SCHLVR"
    const val CODE_HOSTEL_LEAVE_REQUEST = "HLR"
    const val CODE_SCHOLARSHIP = "SR"
    const val CODE_COURSE_TRANSFER = "CT"
    const val CODE_WFC = "WFC"
    const val CODE_WFPO = "WFPO"
    /**
     * Unlike the short codes above, these two use long upper-case words as their values.
     */
    const val FREE_FORM = "FREE_FORM"
    const val PERSONAL_DATA_CHANGE = "PERSONAL_DATA_CHANGE"
    /**
     * CamelCase values, with IS_OPTOUT as "isOptout" and SELECTED_TAB as "SelectedTab";
     * case-sensitive lookups need this exact casing.
     */
    const val IS_OPTOUT = "isOptout"
    const val SELECTED_TAB = "SelectedTab"
    /**
     * Human-readable labels with spaces and title case. Comparisons against them are exact, so
     * "Session Diary" does not equal "session diary" or "SESSION_DIARY".
     */
    const val SESSION_DIARY = "Session Diary"
    const val RESULT = "Result"
    const val FEES = "Fees"
    const val DISCIPLINARY_ACTION = "Discipinary Action"
    const val SCHOOL = "School"
    const val HOSTEL_DETAILS = "Hostel Details"
    const val MY_REQUEST = "My Request"
    const val ACADEMIA_DRIVE = "Academia Drive"
    const val CIRCULARS = "Circulars"
    const val EVENTS = "Events"
    const val ACADEMIA = "Academia"
    const val MEDIA = "Media"
    const val DOCUMENTS = "Documents"
    const val ASSIGNMENT = "Assignment"

    //--- Course Listing Keys
    const val ATTENDANCE_RESULT = "attendance_result"
    /**
     * MY_COURSES is camelCase while its neighbours are snake_case, so each key in this block must
     * be copied exactly, not rebuilt from a naming rule.
     */
    const val MY_COURSES = "myCourses"
    const val EXAM_RESULT = "exam_result"
    const val SESSION_DIARY_LIST = "session_diary_list"
    const val TAG_HOMEWORK_ASSIGNMENTS = "homework_assignments"
    const val ATTENDANCE_COURSE_CODE = "attendance_course_code"

    //--- Hostel Module Keys
    const val FEE_PAYER = "FeePayer"
    /**
     * LEAVE_REQUEST holds "Leave request" while LEAVE_REQUEST_KEY holds "LEAVE_REQUEST"; the names
     * are close, but their values differ in case and spacing.
     */
    const val LEAVE_REQUEST = "Leave request"
    const val HOSTEL_LEAVE_REQUEST = "Hostel leave request"

    //--- My Request
    const val TRANSFER = "TRANSFER"

    const val MY_PROFILE_KEY = "MY_PROFILE"
    /**
     * These form range bounds in from/to pairs, camelCase for dates and snake_case for
     * percentages, so the two halves of each pair have to be kept consistent when either is
     * renamed.
     */
    const val TO_DATE = "toDate"
    const val FROM_DATE = "fromDate"
    const val PERCENTAGE_FROM = "percentage_from"
    const val PERCENTAGE_TO = "percentage_to"
    const val STATUS = "status"
    const val COURSE_VARIANT_ID = "course_variant_id"
    const val PROGRAM_ID = "program_id"
    const val SECTION_ID = "section_id"
    const val COURSE_CODE_ID = "course_code_id"
    const val COMMUNITY_LIST = "community_list"
    const val DOCUMENT_LIST = "document_list"
    const val REQUEST_CODE = "requestCode"
    /**
     * OTHER and MY_REQUEST_TYPE_OTHER hold the same string, so any string comparison treats them
     * as identical; changing one value without the other makes them differ.
     */
    const val OTHER = "OTHER"
    const val MY_REQUEST_TYPE_OTHER = "OTHER"
    const val REQUEST_ID_LIST = "request_id_list"
    const val REQUEST_FILTER_LIST = "request_filter_list"
    const val RESULT_REPORT_LIST = "result_report_list"
    /**
     * The value mixes camelCase and snake_case ("executionCertificate_dto"), so it cannot be
     * derived from the constant's name.
     */
    const val EXECUTION_CERTIFICATE_DTO = "executionCertificate_dto"
    const val REQUEST_ID = "requestId"
    const val ASSIGNMENT_TYPE_ID = "assignmentTypeId"
    const val APPROVER_NAME = "approverName"
    const val LEAVE_TYPE = "leave_type"
    const val ASSIGNMENT_ID = "assignmentId"
    const val ASSIGNMENT_NAME = "assignmentName"
    const val ASSIGNMENT_LIST = "assignment_list"

    //--- Keys for Session Diary and Assignment
    const val PERIOD_ID = "period_id"
    /**
     * Besides PERIOD_ID, this is the other snake_case ID key in this block.
     */
    const val BATCH_ID = "batch_id"

    /**
     * CURRENCY_CODE is "INR", the ISO 4217 code for the Indian rupee; as the only currency
     * constant, it fixes a single currency for any code that reads it.
     */
    const val CURRENCY_CODE="INR"

}
