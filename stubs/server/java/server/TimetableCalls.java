// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// The calls of the timetable: the courses of the session's current section, and their sessions.
// A timetable session recurs weekly on its day of the week, from startTime to endTime (HH:mm, the
// server's time zone); the calls expand it to the dates asked.
package server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TimetableCalls {
    private final Store store;
    private final Profiles profiles;

    private TimetableCalls(Store store) {
        this.store = store;
        this.profiles = new Profiles(store);
    }

    static void register(AcademiaServer server, Store store) {
        TimetableCalls c = new TimetableCalls(store);
        server.secured("timetableCourses", c::timetableCourses);
        server.secured("studentCalendarCoursewise", c::studentCalendarCoursewise);
        server.secured("studentCalendarDaywise", c::studentCalendarDaywise);
    }

    /** No params: {whatever:[{courseId, courseName, courseCode}]}, the courses of the current section. */
    private JSONObject timetableCourses(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject course : courses(r.session)) {
            list.put(Store.obj("courseId", course.optLong("id"), "courseName", course.optString("name"),
                    "courseCode", course.optString("code")));
        }
        return Store.obj("whatever", list);
    }

    /**
     * Param courseId: {whatever:[session]} (see session()), that course's sessions in the seven days
     * from today, by start; none when the course is not one of the current section's.
     */
    private JSONObject studentCalendarCoursewise(Request r) throws JSONException {
        long courseId = r.longParam("courseId");
        List<JSONObject> sessions = new ArrayList<>();
        for (JSONObject course : courses(r.session)) {
            if (course.optLong("id") == courseId) {
                for (int day = 0; day < 7; day++) {
                    sessions.addAll(sessionsOn(course, LocalDate.now().plusDays(day)));
                }
            }
        }
        return answer(sessions);
    }

    /** Param date (yyyy-MM-dd, else 400): {whatever:[session]}, the current section's sessions that day, by start. */
    private JSONObject studentCalendarDaywise(Request r) throws JSONException {
        LocalDate date;
        try {
            date = LocalDate.parse(r.required("date").trim());
        } catch (DateTimeParseException e) {
            throw new CallError(400, "invalid_request");
        }
        List<JSONObject> sessions = new ArrayList<>();
        for (JSONObject course : courses(r.session)) {
            sessions.addAll(sessionsOn(course, date));
        }
        return answer(sessions);
    }

    private static JSONObject answer(List<JSONObject> sessions) throws JSONException {
        sessions.sort((a, b) -> Long.compare(a.optLong("startTime_long"), b.optLong("startTime_long")));
        return Store.obj("whatever", new JSONArray(sessions));
    }

    /** The courses of the section of the session's current admission's current enrolment. */
    private List<JSONObject> courses(JSONObject session) {
        JSONObject admission = store.byId("admissions", session.optLong("admissionId"));
        JSONObject enrolment = admission == null ? null : profiles.currentEnrolment(admission);
        long sectionId = enrolment == null ? -1 : enrolment.optLong("sectionId");
        return store.where("timetableCourses", c -> c.optLong("sectionId") == sectionId);
    }

    /**
     * The course's sessions that fall on date: {courseId, courseName, courseCode, classroom,
     * conductedBy (the faculty's name), start (yyyy-MM-ddTHH:mm), startTime_long, endTime_long}.
     */
    private List<JSONObject> sessionsOn(JSONObject course, LocalDate date) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : store.where("timetableSessions", s -> s.optLong("courseId") == course.optLong("id"))) {
            if (DayOfWeek.valueOf(s.optString("day")) != date.getDayOfWeek()) {
                continue;
            }
            LocalDateTime start = date.atTime(LocalTime.parse(s.optString("startTime")));
            LocalDateTime end = date.atTime(LocalTime.parse(s.optString("endTime")));
            list.add(Store.obj("courseId", course.optLong("id"), "courseName", course.optString("name"),
                    "courseCode", course.optString("code"), "classroom", s.optString("classroom"),
                    "conductedBy", Store.fullName(store.person(store.byId("faculty", s.optLong("facultyId")))),
                    "start", start.toString(), "startTime_long", millis(start), "endTime_long", millis(end)));
        }
        return list;
    }

    private static long millis(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
