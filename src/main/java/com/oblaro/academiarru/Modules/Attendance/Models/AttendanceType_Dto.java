/*
 * Holds one summary row as ten values fixed at construction: four strings and six int ids and
 * counts. Only getters follow; nothing changes a row after it is built.
 */
package com.oblaro.academiarru.Modules.Attendance.Models;

/**
 * One row of the attendance summary: a section (complete day, multiple session) or a course
 * (course level) with its record counts.
 */
public class AttendanceType_Dto {
    /**
     * Every field is final and is assigned once, in the constructor.
     */
    private final String programName;
    private final String sectionCode;
    private final String facultyName;
    private final String courseName;
    private final int sectionId;
    /**
     * These are record counts as supplied by the caller. Nothing here checks that they add up to
     * one another.
     */
    private final int totalRecords;
    private final int presentRecords;
    private final int absentRecords;
    private final int courseVariantId;
    private final int courseId;

    /**
     * The last six parameters are all ints. Swapping two of them still compiles, so callers must
     * keep this exact order.
     */
    public AttendanceType_Dto(String programName, String sectionCode, String facultyName, String courseName,
                              int sectionId, int totalRecords, int presentRecords, int absentRecords,
                              int courseVariantId, int courseId) {
        this.programName = programName;
        this.sectionCode = sectionCode;
        this.facultyName = facultyName;
        this.courseName = courseName;
        this.sectionId = sectionId;
        this.totalRecords = totalRecords;
        this.presentRecords = presentRecords;
        this.absentRecords = absentRecords;
        this.courseVariantId = courseVariantId;
        this.courseId = courseId;
    }

    public String getProgramName() {
        return programName;
    }

    public String getSectionCode() {
        return sectionCode;
    }

    public String getFacultyName() {
        return facultyName;
    }

    public String getCourseName() {
        return courseName;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public int getPresentRecords() {
        return presentRecords;
    }

    public int getAbsentRecords() {
        return absentRecords;
    }

    public int getCourseId() {
        return courseId;
    }
}
