// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// The calls of the attendance screens: the summary rows per section or course, the consolidated
// course figures, a period's duration and the records of a date range, day by day. They answer for
// the session's current student from the attendance registers, whose records each register's days
// pattern gives for every month of its section's period (see "_comment_attendance" in data.json).
package server;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AttendanceCalls {
    /** Request dates: "2026-3-1" or "2026-03-01". */
    private static final DateTimeFormatter REQUEST_DATE =
            DateTimeFormatter.ofPattern("uuuu-M-d").withResolverStyle(ResolverStyle.STRICT);

    private final Store store;

    private AttendanceCalls(Store store) {
        this.store = store;
    }

    static void register(AcademiaServer server, Store store) {
        AttendanceCalls c = new AttendanceCalls(store);
        server.secured("attendanceSummaryCompleteDay", r -> c.sectionSummary(r, "COMPLETE_DAY"));
        server.secured("attendanceSummaryMultipleSession", r -> c.sectionSummary(r, "MULTIPLE_SESSION"));
        server.secured("attendanceSummaryCourseLevel", c::courseSummary);
        server.secured("attendanceConsolidated", c::consolidated);
        server.secured("studentCalendarDuration", c::studentCalendarDuration);
        server.secured("attendanceDetaisCompleteDayMonthwise", r -> c.sectionDays(r, "COMPLETE_DAY"));
        server.secured("attendanceDetaisMultipleSessionMonthwise", r -> c.sectionDays(r, "MULTIPLE_SESSION"));
        server.secured("attendanceDetaisCourseLevelMonthwise", c::courseDays);
        server.secured("attendanceDetaisCompleteDayOverall", r -> c.sectionDays(r, "COMPLETE_DAY"));
        server.secured("attendanceDetaisMultipleSessionOverall", r -> c.sectionDays(r, "MULTIPLE_SESSION"));
        server.secured("attendanceDetaisCourseLevelOverall", c::courseDays);
    }

    /**
     * Params periodId, sectionId, startDate, endDate (both optional): {rows:[{programName,
     * sectionCode, facultyName, courseName "", sectionId, totalRecords, presentRecords,
     * absentRecords, courseVariantId 0, courseId 0}]}, one row per register the student has for the
     * section in that period, when the section's program takes attendance of this type.
     */
    private JSONObject sectionSummary(Request r, String type) throws JSONException {
        long periodId = r.longParam("periodId");
        long sectionId = r.longParam("sectionId");
        LocalDate from = date(r, "startDate", LocalDate.MIN);
        LocalDate to = date(r, "endDate", LocalDate.MAX);
        JSONArray rows = new JSONArray();
        JSONObject batch = batchOfSection(sectionId);
        if (batch == null || batch.optLong("periodId") != periodId) {
            return Store.obj("rows", rows);
        }
        for (JSONObject register : sectionRegisters(r, sectionId, type)) {
            int[] counts = counts(records(register, from, to));
            rows.put(Store.obj("programName", programOf(batch).optString("name"),
                    "sectionCode", store.byId("sections", sectionId).optString("name"),
                    "facultyName", facultyName(register.optLong("facultyId")), "courseName", "",
                    "sectionId", sectionId, "totalRecords", counts[0], "presentRecords", counts[1],
                    "absentRecords", counts[2], "courseVariantId", 0, "courseId", 0));
        }
        return Store.obj("rows", rows);
    }

    /**
     * Params programId, batchId, periodId, courseCodeId and courseVariantId ("" for any),
     * percentageFrom, percentageTo (0 and 100 by default), startDate, endDate (optional): {rows:
     * [row]} as for a section, one per course of the batch the student has a register for whose
     * present percentage over the dates lies in the range; courseName, courseVariantId and
     * courseId filled, facultyName the course's.
     */
    private JSONObject courseSummary(Request r) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject row : courseRows(r, r.param("courseVariantId", ""), "")) {
            rows.put(row);
        }
        return Store.obj("rows", rows);
    }

    /**
     * Params programId, batchId, periodId, sectionId ("" for any), courseCodeId, percentageFrom,
     * percentageTo, startDate, endDate: {rows:[{totalRecords, presentRecords, absentRecords,
     * presentPercentage, absentPercentage}]}, the sums over the course rows those select
     * (percentages of the total, two decimals); no row when none is selected.
     */
    private JSONObject consolidated(Request r) throws JSONException {
        int total = 0;
        int present = 0;
        int absent = 0;
        List<JSONObject> courses = courseRows(r, "", r.param("sectionId", ""));
        for (JSONObject row : courses) {
            total += row.optInt("totalRecords");
            present += row.optInt("presentRecords");
            absent += row.optInt("absentRecords");
        }
        JSONArray rows = new JSONArray();
        if (!courses.isEmpty()) {
            rows.put(Store.obj("totalRecords", total, "presentRecords", present, "absentRecords", absent,
                    "presentPercentage", percentage(present, total), "absentPercentage", percentage(absent, total)));
        }
        return Store.obj("rows", rows);
    }

    private List<JSONObject> courseRows(Request r, String variantId, String sectionId) throws JSONException {
        long programId = r.longParam("programId");
        long batchId = r.longParam("batchId");
        long periodId = r.longParam("periodId");
        String courseId = r.param("courseCodeId", "").trim();
        int percentageFrom = r.intParam("percentageFrom", 0);
        int percentageTo = r.intParam("percentageTo", 100);
        LocalDate from = date(r, "startDate", LocalDate.MIN);
        LocalDate to = date(r, "endDate", LocalDate.MAX);
        JSONObject batch = store.byId("batches", batchId);
        List<JSONObject> rows = new ArrayList<>();
        if (batch == null || batch.optLong("programId") != programId || batch.optLong("periodId") != periodId
                || !takes(programOf(batch), "COURSE_LEVEL")) {
            return rows;
        }
        long studentId = r.session.optLong("studentId");
        for (JSONObject register : store.where("attendanceRegisters",
                g -> g.optLong("studentId") == studentId && g.has("courseId"))) {
            JSONObject course = store.byId("courses", register.optLong("courseId"));
            if (course == null || course.optLong("batchId") != batchId
                    || !courseId.isEmpty() && !courseId.equals(course.optString("id"))
                    || !variantId.trim().isEmpty() && !variantId.trim().equals(course.optString("variantId"))
                    || !sectionId.trim().isEmpty() && !sectionId.trim().equals(register.optString("sectionId"))) {
                continue;
            }
            int[] counts = counts(records(register, from, to));
            double present = percentage(counts[1], counts[0]);
            if (present < percentageFrom || present > percentageTo) {
                continue;
            }
            long section = register.optLong("sectionId");
            rows.add(Store.obj("programName", programOf(batch).optString("name"),
                    "sectionCode", store.byId("sections", section).optString("name"),
                    "facultyName", facultyName(course.optLong("facultyId")), "courseName", course.optString("name"),
                    "sectionId", section, "totalRecords", counts[0], "presentRecords", counts[1],
                    "absentRecords", counts[2], "courseVariantId", course.optLong("variantId"),
                    "courseId", course.optLong("id")));
        }
        return rows;
    }

    /** Param periodId: {startDate, endDate}, the period's first and last days (ms, local midnight). */
    private JSONObject studentCalendarDuration(Request r) throws JSONException {
        LocalDate[] bounds = bounds(store.byId("periods", r.longParam("periodId")));
        if (bounds == null) {
            throw new CallError(400, "invalid_request");
        }
        ZoneId zone = ZoneId.systemDefault();
        return Store.obj("startDate", bounds[0].atStartOfDay(zone).toInstant().toEpochMilli(),
                "endDate", bounds[1].atStartOfDay(zone).toInstant().toEpochMilli());
    }

    /**
     * Params startDate, endDate (required), sectionId: {rows:[{attendanceDate "yyyy-MM-dd",
     * attendanceStatus}]}, the student's records of the section from startDate to endDate.
     */
    private JSONObject sectionDays(Request r, String type) throws JSONException {
        LocalDate from = date(r, "startDate", null);
        LocalDate to = date(r, "endDate", null);
        JSONArray rows = new JSONArray();
        for (JSONObject register : sectionRegisters(r, r.longParam("sectionId"), type)) {
            records(register, from, to).forEach(rows::put);
        }
        return Store.obj("rows", rows);
    }

    /** Params courseId, startDate, endDate (required): {rows:[...]} as for a section, of the course. */
    private JSONObject courseDays(Request r) throws JSONException {
        long courseId = r.longParam("courseId");
        LocalDate from = date(r, "startDate", null);
        LocalDate to = date(r, "endDate", null);
        long studentId = r.session.optLong("studentId");
        JSONArray rows = new JSONArray();
        for (JSONObject register : store.where("attendanceRegisters",
                g -> g.optLong("studentId") == studentId && g.has("courseId") && g.optLong("courseId") == courseId)) {
            records(register, from, to).forEach(rows::put);
        }
        return Store.obj("rows", rows);
    }

    // ---- registers and their records ----

    /** The student's registers of the section (no course), if its program takes this type. */
    private List<JSONObject> sectionRegisters(Request r, long sectionId, String type) {
        JSONObject batch = batchOfSection(sectionId);
        if (batch == null || !takes(programOf(batch), type)) {
            return new ArrayList<>();
        }
        long studentId = r.session.optLong("studentId");
        return store.where("attendanceRegisters", g -> g.optLong("studentId") == studentId
                && g.optLong("sectionId") == sectionId && !g.has("courseId"));
    }

    /** The register's records from `from` to `to`, both included, within its section's period. */
    private List<JSONObject> records(JSONObject register, LocalDate from, LocalDate to) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONObject batch = batchOfSection(register.optLong("sectionId"));
        LocalDate[] bounds = batch == null ? null : bounds(store.byId("periods", batch.optLong("periodId")));
        if (bounds == null) {
            return list;
        }
        String[] days = register.optString("days").trim().split("\\s+");
        JSONObject statuses = store.data.optJSONObject("attendanceStatuses");
        LocalDate last = to.isBefore(bounds[1]) ? to : bounds[1];
        for (LocalDate day = from.isAfter(bounds[0]) ? from : bounds[0]; !day.isAfter(last); day = day.plusDays(1)) {
            int index = day.getDayOfMonth() - 1;
            if (index >= days.length || days[index].equals("-")) {
                continue;
            }
            for (char letter : days[index].toCharArray()) {
                list.add(Store.obj("attendanceDate", day.toString(),
                        "attendanceStatus", statuses == null ? "" : statuses.optString(String.valueOf(letter))));
            }
        }
        return list;
    }

    /** {total, present, absent} of the records. */
    private static int[] counts(List<JSONObject> records) {
        int[] counts = {records.size(), 0, 0};
        for (JSONObject record : records) {
            String status = record.optString("attendanceStatus");
            if (status.equalsIgnoreCase("Present")) {
                counts[1]++;
            } else if (status.equalsIgnoreCase("Absent")) {
                counts[2]++;
            }
        }
        return counts;
    }

    private static double percentage(int part, int total) {
        return total == 0 ? 0 : Math.round(part * 10000.0 / total) / 100.0;
    }

    /** The period's first and last days, relative to the current month; null for no such period. */
    private static LocalDate[] bounds(JSONObject period) {
        if (period == null || !period.has("startMonthOffset") || !period.has("endMonthOffset")) {
            return null;
        }
        YearMonth now = YearMonth.now();
        return new LocalDate[]{now.plusMonths(period.optLong("startMonthOffset")).atDay(1),
                now.plusMonths(period.optLong("endMonthOffset")).atEndOfMonth()};
    }

    /** The date parameter; a blank one gives fallback, or refuses the call when fallback is null. */
    private static LocalDate date(Request r, String name, LocalDate fallback) {
        String text = r.param(name, "").trim();
        if (text.isEmpty() && fallback != null) {
            return fallback;
        }
        try {
            return LocalDate.parse(text, REQUEST_DATE);
        } catch (DateTimeParseException e) {
            throw new CallError(400, "invalid_request");
        }
    }

    private JSONObject batchOfSection(long sectionId) {
        JSONObject section = store.byId("sections", sectionId);
        return section == null ? null : store.byId("batches", section.optLong("batchId"));
    }

    private JSONObject programOf(JSONObject batch) {
        JSONObject program = store.byId("programs", batch.optLong("programId"));
        return program == null ? new JSONObject() : program;
    }

    private static boolean takes(JSONObject program, String type) {
        JSONArray types = program.optJSONArray("attendanceTypes");
        for (int i = 0; types != null && i < types.length(); i++) {
            if (type.equals(types.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private String facultyName(long facultyId) {
        return Store.fullName(store.person(store.byId("faculty", facultyId)));
    }
}
