/*
 * Wraps one private SharedPreferences file behind typed setters and getters, each tied to a fixed
 * key. Strings, ints, booleans and one long are written directly. Lists and other Serializable
 * objects are written with Java serialisation, Base64-encoded and kept as strings, and getObject
 * reverses both steps when they are read. Every write uses apply, and every getter returns a
 * default ("", 0, false or an empty list) when nothing is stored, so a missing value reads the
 * same as an empty one. All instances open the same file by name, so a value written through one
 * instance is seen by the others.
 */
package com.oblaro.academiarru.Manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.oblaro.academiarru.Modules.Exam.Models.ExamResult_Dto;
import com.oblaro.academiarru.Modules.Login.TranslationKeys;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored state: the login, the user's profile and ids, and the lists saved at login.
 * Objects are kept as Base64 of their Java serialised form.
 */
public class SharedPrefrenceManager {
    /**
     * Every instance uses this single file name, so all screens share one store.
     */
    private static final String PREFERENCES_NAME = "academia_preferences";
    private final SharedPreferences preferences;

    public SharedPrefrenceManager(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private void putString(String key, String value) {
        // Null is stored as "", so a getter returns "" both after a null write and for a key never
        // written. apply changes the in-memory values at once and writes to disk in the
        // background.
        preferences.edit().putString(key, value == null ? "" : value).apply();
    }

    public void setUserNameInSP(String value) {
        putString("user_name", value);
    }

    public String getUserNameFromKey() {
        // Every string getter defaults to "", so callers test for empty rather than for null.
        return preferences.getString("user_name", "");
    }

    public void setPasswordInSP(String value) {
        // Stored as given and read back by getPasswordFromKey.
        putString("password", value);
    }

    public String getPasswordFromKey() {
        return preferences.getString("password", "");
    }

    public void setUserEmailInSP(String value) {
        putString("user_email", value);
    }

    public String getUserEmailFromKey() {
        return preferences.getString("user_email", "");
    }

    /**
     * Read back as "" until a token has been stored.
     */
    public void setFirebaseTokenInSP(String value) {
        putString("firebase_token", value);
    }

    public String getFirebaseTokenFromKey() {
        return preferences.getString("firebase_token", "");
    }

    /**
     * Stored under "version", which is separate from "current_version" written by
     * setCurrentVersionSP.
     */
    public void setVersionInSP(String value) {
        putString("version", value);
    }

    public void setAccessTokenInSP(String value) {
        // Read back together with setTokenTypeInSP's value by getAccessTokenFromKey and
        // getTokenTypeFromKey.
        putString("access_token", value);
    }

    public String getAccessTokenFromKey() {
        return preferences.getString("access_token", "");
    }

    public void setTokenTypeInSP(String value) {
        putString("token_type", value);
    }

    public String getTokenTypeFromKey() {
        return preferences.getString("token_type", "");
    }

    public void setUserCodeInSP(String value) {
        putString("user_code", value);
    }

    public void setUserFirstNameInSP(String value) {
        putString("user_first_name", value);
    }

    public void setUserMiddleNameInSP(String value) {
        putString("user_middle_name", value);
    }

    public void setUserLastNameInSP(String value) {
        putString("user_last_name", value);
    }

    public void setContact1InSP(String value) {
        putString("contact1", value);
    }

    public void setContact2InSP(String value) {
        putString("contact2", value);
    }

    public void setStudentGenderInSP(String value) {
        putString("student_gender", value);
    }

    public void setStudentBloodGroupInSP(String value) {
        putString("student_blood_group", value);
    }

    public void setAddressInSP(String value) {
        putString("address", value);
    }

    public void setAcademyTypeInSP(String value) {
        putString("academy_type", value);
    }

    public void setParentNameInSP(String value) {
        putString("parent_name", value);
    }

    public void setParentUserCodeInSP(String value) {
        putString("parent_user_code", value);
    }

    public void setParentEmailInSP(String value) {
        putString("parent_email", value);
    }

    public void setStudentReligionInSP(String value) {
        putString("student_religion", value);
    }

    public void setDateFormatInSP(String value) {
        // The format is kept as the string given; it is not checked here.
        putString("date_format", value);
    }

    public String getDateFormatFromKey() {
        return preferences.getString("date_format", "");
    }

    public void setTimeFormatInSP(String value) {
        putString("time_format", value);
    }

    public String getTimeFormatFromKey() {
        return preferences.getString("time_format", "");
    }

    public void setDateOfBirthInSP(String value) {
        putString("date_of_birth", value);
    }

    public void setCurrencySymbolInSP(String value) {
        putString("currency_symbol", value);
    }

    public void setDateOfJoiningInSP(String value) {
        putString("date_of_joining", value);
    }

    public void setDateOfRegistrationInSP(String value) {
        putString("date_of_registration", value);
    }

    public void setAdmissionCodeInSP(String value) {
        putString("admission_code", value);
    }

    public void setAcademyLocationNameInSP(String value) {
        putString("academy_location_name", value);
    }

    public void setStudentFathersNameInSP(String value) {
        putString("student_fathers_name", value);
    }

    public void setStudentMothersNameInSP(String value) {
        putString("student_mothers_name", value);
    }

    public void setUserImageURLInSP(String value) {
        putString("user_image_url", value);
    }

    /**
     * Uses a string key that is separate from the int "academy_location_id". Reading a key with
     * the getter of another type throws ClassCastException, so the two names must stay distinct.
     */
    public void setAcademyLocationIDsInSP(String value) {
        putString("academy_location_ids", value);
    }

    public void setStudentCategoryInSP(String value) {
        putString("student_category", value);
    }

    public void setStudentCasteInSP(String value) {
        putString("student_caste", value);
    }

    public void setProgramIdsInSP(String value) {
        putString("program_ids", value);
    }

    public void setAttendanceTypeInSP(String value) {
        putString("attendance_type", value);
    }

    public void setAdmissionIDsInSP(String value) {
        // Stored as a string, apart from the int "admission_id" written by setAdmissionIDInSP.
        putString("admission_ids", value);
    }

    public String getAdmissionIDsFromKey() {
        return preferences.getString("admission_ids", "");
    }

    public void setPersonIDInSP(int value) {
        // Int values read back as 0 when unset, so in every int getter here 0 means that no id is
        // stored.
        preferences.edit().putInt("person_id", value).apply();
    }

    public void setUserIDInSP(int value) {
        preferences.edit().putInt("user_id", value).apply();
    }

    public void setPortalIDInSP(int value) {
        preferences.edit().putInt("portal_id", value).apply();
    }

    public void setParentPersonIDInSP(int value) {
        preferences.edit().putInt("parent_person_id", value).apply();
    }

    public void setParentUserIDInSP(int value) {
        preferences.edit().putInt("parent_user_id", value).apply();
    }

    public void setAcademyLocationIDInSP(int value) {
        preferences.edit().putInt("academy_location_id", value).apply();
    }

    public int getAcademyLocationIDFromKey() {
        // Returns 0 when no location id has been stored.
        return preferences.getInt("academy_location_id", 0);
    }

    public void setAdmissionIDInSP(int value) {
        preferences.edit().putInt("admission_id", value).apply();
    }

    public void setBatchIDInSP(int value) {
        preferences.edit().putInt("batch_id", value).apply();
    }

    public void setProgramIDInSP(int value) {
        preferences.edit().putInt("program_id", value).apply();
    }

    public void setPeriodIDInSP(int value) {
        preferences.edit().putInt("period_id", value).apply();
    }

    public void setSectionIDInSP(int value) {
        preferences.edit().putInt("section_id", value).apply();
    }

    public void setProgramBatchSeatTypeIdInSP(int value) {
        preferences.edit().putInt("program_batch_seat_type_id", value).apply();
    }

    public void setProgramGroupIdInSP(int value) {
        preferences.edit().putInt("program_group_id", value).apply();
    }

    public void setAttendanceTypeCountInSP(int value) {
        // A count kept as an int; it reads as 0 when unset.
        preferences.edit().putInt("attendance_type_count", value).apply();
    }

    public void setBrandCampusCountInSP(int value) {
        preferences.edit().putInt("brand_campus_count", value).apply();
    }

    public void setUserLoginStatusInSP(boolean value) {
        // Cleared only by writing false or by deletePreferences; it reads as false when never set.
        preferences.edit().putBoolean("user_login_status", value).apply();
    }

    public boolean getUserLoginStatusFromKey() {
        // False both before the first login and after deletePreferences.
        return preferences.getBoolean("user_login_status", false);
    }

    public void setUserGLoginStatusInSP(boolean value) {
        preferences.edit().putBoolean("user_g_login_status", value).apply();
    }

    public boolean getUserGLoginStatusFromKey() {
        return preferences.getBoolean("user_g_login_status", false);
    }

    public void setIsParentStatusInSP(boolean value) {
        // The parent and faculty flags are separate keys, and each one defaults to false.
        preferences.edit().putBoolean("is_parent_status", value).apply();
    }

    public void setIsFacultyStatusInSP(boolean value) {
        preferences.edit().putBoolean("is_faculty_status", value).apply();
    }

    public boolean isFacultyStatusFromKey() {
        return preferences.getBoolean("is_faculty_status", false);
    }

    public void setIsCompleteDayStatusInSP(boolean value) {
        preferences.edit().putBoolean("is_complete_day_status", value).apply();
    }

    public void setIsCourseLevelStatusInSP(boolean value) {
        preferences.edit().putBoolean("is_course_level_status", value).apply();
    }

    public void setIsMultipleSessionStatusInSP(boolean value) {
        preferences.edit().putBoolean("is_multiple_session_status", value).apply();
    }

    public String getVersionFromKey() {
        // Reads "version"; the "current_version" value is read by getCurrentVersionFromKey.
        return preferences.getString("version", "");
    }

    public String getCurrentVersionFromKey() {
        return preferences.getString("current_version", "");
    }

    public String getUserFirstNameFromKey() {
        return preferences.getString("user_first_name", "");
    }

    public String getUserMiddleNameFromKey() {
        return preferences.getString("user_middle_name", "");
    }

    public String getUserLastNameFromKey() {
        return preferences.getString("user_last_name", "");
    }

    public String getContact1FromKey() {
        return preferences.getString("contact1", "");
    }

    public String getContact2FromKey() {
        return preferences.getString("contact2", "");
    }

    public String getStudentMothersNameFromKey() {
        return preferences.getString("student_mothers_name", "");
    }

    public String getStudentFathersNameFromKey() {
        return preferences.getString("student_fathers_name", "");
    }

    public String getDateOfBirthFromKey() {
        return preferences.getString("date_of_birth", "");
    }

    public String getParentNameFromKey() {
        return preferences.getString("parent_name", "");
    }

    public String getUserImageLongFromKey() {
        // Filled by setUserImageLongInSP further down, and "" until then.
        return preferences.getString("user_image_long", "");
    }

    public String getUserImageURLFromKey() {
        return preferences.getString("user_image_url", "");
    }

    public String getAcademyLocationNameInSP() {
        return preferences.getString("academy_location_name", "");
    }

    public int getBrandCampusCountInSP() {
        // Returns 0 when no count has been stored.
        return preferences.getInt("brand_campus_count", 0);
    }

    /** A parent login's own user id (set at login); 0 for a student login. */
    public int getParentUserIDFromKey() {
        return preferences.getInt("parent_user_id", 0);
    }

    public int getUserIDFromKey() {
        // Returns 0 when no user id has been stored.
        return preferences.getInt("user_id", 0);
    }

    public int getPeriodIDFromKey() {
        return preferences.getInt("period_id", 0);
    }

    public int getPersonIDFromKey() {
        return preferences.getInt("person_id", 0);
    }

    public int getPortalIDFromKey() {
        return preferences.getInt("portal_id", 0);
    }

    public int getProgramIDFromKey() {
        return preferences.getInt("program_id", 0);
    }

    public int getBatchIDFromKey() {
        return preferences.getInt("batch_id", 0);
    }

    public int getSectionIDFromKey() {
        return preferences.getInt("section_id", 0);
    }

    public String getAttendanceTypeFromKey() {
        // Returns "" when no attendance type has been stored.
        return preferences.getString("attendance_type", "");
    }

    public boolean getIsParentStatusFromKey() {
        return preferences.getBoolean("is_parent_status", false);
    }

    public boolean isCourseLevelStatusFromKey() {
        return preferences.getBoolean("is_course_level_status", false);
    }

    public boolean isCompleteDayStatusFromKey() {
        return preferences.getBoolean("is_complete_day_status", false);
    }

    public boolean isMultipleSessionStatusFromKey() {
        return preferences.getBoolean("is_multiple_session_status", false);
    }

    public boolean isCircularMandatoryInSP() {
        // Returns false whenever "circular_mandatory" has never been written.
        return preferences.getBoolean("circular_mandatory", false);
    }

    public void setCurrentVersionSP(String value) {
        putString("current_version", value);
    }

    public void setVAKeyInSP(String value) {
        // The voice-assistant fragment sends this value as the key with each phrase.
        putString("va_key", value);
    }

    public String getVAKeyFromKey() {
        return preferences.getString("va_key", "");
    }

    public void setAll_Done_Task(boolean value) {
        preferences.edit().putBoolean("all_done_task", value).apply();
    }

    public void setModulePermissionList(String key, ArrayList<Integer> codes) {
        // Kept under the caller's key as a serialised ArrayList of Integer codes.
        putObject(key, codes);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<Integer> getModulePermissionList(String key) {
        // Gives a new empty list when nothing is stored or decoding fails, so changes to that list
        // are not saved unless setModulePermissionList is called. The cast is unchecked, so a list
        // of another element type under the same key passes here and fails only where an element
        // is read.
        Object codes = getObject(key);
        return codes == null ? new ArrayList<>() : (ArrayList<Integer>) codes;
    }

    /** Clears everything stored. */
    public void deletePreferences() {
        // Removes the login flags and every stored list too, so getUserLoginStatusFromKey reads
        // false afterwards.
        preferences.edit().clear().apply();
    }

    public void setFirebaseIDInSP(long value) {
        preferences.edit().putLong("firebase_id", value).apply();
    }

    public void setExamResult_Dto(String key, ExamResult_Dto examResult) {
        // Stored only if the whole object graph serialises. A field that cannot be serialised
        // makes writeObject throw, the error is printed and the previous value stays.
        putObject(key, examResult);
    }

    public void setTranslationKeyList(String key, ArrayList<TranslationKeys> list) {
        // Each TranslationKeys element must serialise as well, or nothing is stored.
        putObject(key, list);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<TranslationKeys> getTranslationKeyList(String key) {
        Object list = getObject(key);
        // A new empty list when nothing is stored, as with the permission list.
        return list == null ? new ArrayList<>() : (ArrayList<TranslationKeys>) list;
    }

    /** Removes one stored value. */
    public void clearPreferences(String key) {
        // Removes only this key; every other value stays.
        preferences.edit().remove(key).apply();
    }

    /** The numbers of the requests the request list last showed. */
    public void setRequestIdList(String key, ArrayList<String> list) {
        // Kept in list order through the same serialised form as the other lists.
        putObject(key, list);
    }

    private void putObject(String key, Serializable value) {
        // Base64 without line breaks keeps the whole object in one preference string. Example: a
        // 90-byte serialised stream becomes 120 characters, four for every three bytes.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the object stream's buffered data into bytes; reading the bytes
            // before this point could give a truncated stream.
            out.close();
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            // After a failed write nothing is stored, so the previous value under the key stays.
            e.printStackTrace();
        }
    }

    private Object getObject(String key) {
        String text = preferences.getString(key, "");
        // An empty or missing string means that no object is stored.
        if (text.isEmpty()) return null;
        // Base64 back to bytes, then readObject rebuilds the object from the classes named in the
        // stream.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            // A stream that cannot be read, or one that names a class that cannot be loaded, gives
            // null, so the list getters fall back to an empty list.
            return null;
        }
    }

    /** A string stored under a screen's own key ("" when none is stored). */
    public void setStringValue(String key, String value) {
        // Screen keys share the file with the fixed keys above, so a screen key equal to one of
        // them overwrites that value.
        putString(key, value);
    }

    public String getStringValue(String key) {
        // Throws ClassCastException if the key holds a value that is not a string.
        return preferences.getString(key, "");
    }

    // ---- Profile ----

    public String getUserCodeFromKey() {
        // Returns "" until setUserCodeInSP has stored a code.
        return preferences.getString("user_code", "");
    }

    /** The profile photo as Base64 image data, kept so that it shows without a download. */
    public void setUserImageLongInSP(String value) {
        putString("user_image_long", value);
    }

    /** The current admission's id (set at login and on a student switch); the transfer requests send it. */
    public int getAdmissionIDFromKey() {
        // Returns 0 when no admission has been stored.
        return preferences.getInt("admission_id", 0);
    }
}
