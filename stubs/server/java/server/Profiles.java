// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// Builds the "mobileLogin" profile from the normalised data. A student's profile describes the
// student; a parent's describes the session's current student plus parentDetails; a faculty
// member's describes the faculty member.
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Profiles {
    private static final String[] PERSON_FIELDS = {"firstName", "middleName", "lastName", "genderCSM",
            "bloodGroup", "address", "emailId", "mobileCountryCode", "mobileNumber", "phoneCountryCode",
            "phoneNo", "religion", "photoURL"};

    private final Store store;

    Profiles(Store store) {
        this.store = store;
    }

    JSONObject profile(JSONObject session) throws JSONException {
        JSONObject user = store.byId("users", session.optLong("userId"));
        if (user == null) {
            throw new CallError(401, "invalid_token");
        }
        JSONObject student = session.has("studentId") ? store.byId("students", session.optLong("studentId")) : null;
        JSONObject subject = student != null ? store.person(student) : store.person(user);
        JSONObject subjectUser = student != null ? store.userOfPerson(student.optLong("personId")) : user;

        JSONObject p = new JSONObject();
        copyPerson(subject, p);
        p.put("userId", subjectUser == null ? 0 : subjectUser.optLong("id"));
        p.put("userCode", subjectUser == null ? "" : subjectUser.optString("code"));
        p.put("portalIds", new JSONArray(Store.ids(user.optJSONArray("portalIds"))));

        JSONObject academy = store.data.optJSONObject("academy");
        if (academy != null) {
            p.put("academyType", academy.optString("academyType"));
            p.put("academyDateFormat", academy.optString("dateFormat"));
            p.put("academyTimeFormat", academy.optString("timeFormat"));
            p.put("academyCurrency", academy.optString("currency"));
        }

        JSONObject parent = store.roleOf(user, "parents");
        if (parent != null && student != null && student.optLong("personId") != user.optLong("personId")) {
            JSONObject parentPerson = store.person(parent);
            p.put("parentDetails", Store.obj(
                    "personId", parent.optLong("personId"),
                    "userId", user.optLong("id"),
                    "firstName", parentPerson == null ? "" : parentPerson.optString("firstName"),
                    "lastName", parentPerson == null ? "" : parentPerson.optString("lastName"),
                    "userCode", user.optString("code"),
                    "emailId", parentPerson == null ? "" : parentPerson.optString("emailId"),
                    "relation", parent.optString("relation")));
        }

        if (student != null) {
            addStudent(student, session, p);
        } else {
            JSONObject faculty = store.roleOf(user, "faculty");
            List<Long> campusIds = faculty == null ? new ArrayList<>() : Store.ids(faculty.optJSONArray("campusIds"));
            p.put("academyLocationIds", new JSONArray(campusIds));
            p.put("academyLocationName", campusIds.isEmpty() ? "" : campusName(campusIds.get(0)));
            p.put("admissionDetails", new JSONArray());
            if (faculty != null) {
                p.put("designation", faculty.optString("designation"));
            }
        }

        p.put("arrayOfMobileTranslations", translations());
        return p;
    }

    private void copyPerson(JSONObject person, JSONObject p) throws JSONException {
        if (person == null) {
            return;
        }
        p.put("personId", person.optLong("id"));
        for (String field : PERSON_FIELDS) {
            p.put(field, person.optString(field));
        }
        p.put("dobLong", person.optLong("dobLong"));
    }

    private void addStudent(JSONObject student, JSONObject session, JSONObject p) throws JSONException {
        List<JSONObject> admissions = new ArrayList<>();
        for (long id : Store.ids(student.optJSONArray("admissionIds"))) {
            JSONObject admission = store.byId("admissions", id);
            if (admission != null) {
                admissions.add(admission);
            }
        }
        JSONObject current = store.byId("admissions", session.optLong("admissionId"));
        if (current == null || !admissions.contains(current)) {
            current = admissions.isEmpty() ? null : admissions.get(0);
        }
        if (current != null) {
            // the current admission comes first: the app takes element 0 as "the" campus and program
            admissions.remove(current);
            admissions.add(0, current);
        }

        JSONArray campusIds = new JSONArray();
        List<Long> seen = new ArrayList<>();
        JSONArray admissionDetails = new JSONArray();
        JSONArray programs = new JSONArray();
        for (JSONObject admission : admissions) {
            JSONObject campus = campusOf(admission);
            if (campus != null && !seen.contains(campus.optLong("id"))) {
                seen.add(campus.optLong("id"));
                campusIds.put(campus.optLong("id"));
            }
            admissionDetails.put(Store.obj("id", admission.optLong("id"), "admissionCode", admission.optString("code")));
            programs.put(programEntry(admission));
        }

        p.put("id", current == null ? 0 : current.optLong("id"));
        p.put("admissionCode", current == null ? "" : current.optString("code"));
        p.put("admissionDate", current == null ? 0 : current.optLong("date"));
        JSONObject campus = current == null ? null : campusOf(current);
        p.put("academyLocationName", campus == null ? "" : campus.optString("name"));
        p.put("academyLocationIds", campusIds);
        p.put("admissionDetails", admissionDetails);
        p.put("studentCategory", student.optString("studentCategory"));
        p.put("casteCategory", student.optString("casteCategory"));
        p.put("fatherName", parentName(student, "FATHER"));
        p.put("motherName", parentName(student, "MOTHER"));
        p.put("pastAndPresentProgramList", programs);

        JSONArray attendanceTypes = new JSONArray();
        JSONObject enrolment = current == null ? null : currentEnrolment(current);
        JSONObject batch = enrolment == null ? null : store.byId("batches", enrolment.optLong("batchId"));
        JSONObject program = batch == null ? null : store.byId("programs", batch.optLong("programId"));
        if (program != null) {
            JSONArray types = program.optJSONArray("attendanceTypes");
            for (int i = 0; types != null && i < types.length(); i++) {
                attendanceTypes.put(Store.obj("studentAttendanceType", types.optString(i)));
            }
        }
        p.put("arrayOfAttendanceTypes", attendanceTypes);
    }

    private String parentName(JSONObject student, String relation) {
        long studentId = student.optLong("id");
        JSONObject parent = store.first("parents", r -> r.optString("relation").equalsIgnoreCase(relation)
                && Store.ids(r.optJSONArray("studentIds")).contains(studentId));
        return Store.fullName(store.person(parent));
    }

    /** {programBatchDetails: the admission's current enrolment, pastProgramBatchDetails: the others}. */
    private JSONObject programEntry(JSONObject admission) throws JSONException {
        JSONObject current = currentEnrolment(admission);
        JSONArray past = new JSONArray();
        for (JSONObject enrolment : Store.rows(admission.optJSONArray("enrolments"))) {
            if (enrolment != current) {
                past.put(batchDetails(enrolment));
            }
        }
        JSONObject entry = new JSONObject();
        if (current != null) {
            entry.put("programBatchDetails", batchDetails(current));
        }
        entry.put("pastProgramBatchDetails", past);
        return entry;
    }

    JSONObject currentEnrolment(JSONObject admission) {
        List<JSONObject> enrolments = Store.rows(admission.optJSONArray("enrolments"));
        for (JSONObject enrolment : enrolments) {
            if (enrolment.optBoolean("current")) {
                return enrolment;
            }
        }
        return enrolments.isEmpty() ? null : enrolments.get(enrolments.size() - 1);
    }

    JSONObject batchDetails(JSONObject enrolment) throws JSONException {
        JSONObject batch = store.byId("batches", enrolment.optLong("batchId"));
        JSONObject program = batch == null ? null : store.byId("programs", batch.optLong("programId"));
        JSONObject period = batch == null ? null : store.byId("periods", batch.optLong("periodId"));
        JSONObject section = store.byId("sections", enrolment.optLong("sectionId"));
        return Store.obj(
                "programId", program == null ? 0 : program.optLong("id"),
                "programName", program == null ? "" : program.optString("name"),
                "programGroupId", program == null ? 0 : program.optLong("programGroupId"),
                "periodId", period == null ? 0 : period.optLong("id"),
                "periodName", period == null ? "" : period.optString("name"),
                "periodPrintName", period == null ? "" : period.optString("printName"),
                "batchId", batch == null ? 0 : batch.optLong("id"),
                "batchName", batch == null ? "" : batch.optString("name"),
                "batchPrintName", batch == null ? "" : batch.optString("printName"),
                "sectionId", section == null ? 0 : section.optLong("id"),
                "sectionName", section == null ? "" : section.optString("name"),
                "progBatchSeatTypeId", enrolment.optLong("seatTypeId"));
    }

    /** The campus (academy location) of an admission, through its brand campus period link. */
    JSONObject campusOf(JSONObject admission) {
        JSONObject link = store.byId("brandCampusPeriodLinks", admission.optLong("brandCampusPeriodLinkId"));
        return link == null ? null : store.byId("campuses", link.optLong("campusId"));
    }

    private String campusName(long campusId) {
        JSONObject campus = store.byId("campuses", campusId);
        return campus == null ? "" : campus.optString("name");
    }

    private JSONArray translations() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject t : store.rows("translations")) {
            list.put(Store.obj("id", t.optLong("id"), "keyName", t.optString("keyName"),
                    "defaultValue", t.optString("defaultValue"),
                    "customerDefineValue", t.optString("customerDefineValue")));
        }
        return list;
    }
}
