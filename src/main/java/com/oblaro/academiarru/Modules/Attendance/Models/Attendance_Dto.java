/*
 * Holds a filter selection as String fields with getters and setters. A filter dialog fills it,
 * then puts it in an intent under "attendance_result"; being Serializable lets it travel as an
 * extra. A field stays null until a setter runs. The date-range dialog sets the ids, section and
 * dates, but never the course or percentage fields. The course dialog sets everything except
 * sectionId.
 */
package com.oblaro.academiarru.Modules.Attendance.Models;

import java.io.Serializable;

/**
 * The selection a filter dialog returns under "attendance_result": the ids, the course, the date
 * range (in the academy's date format, "" for none) and the percentage range.
 */
public class Attendance_Dto implements Serializable {
    /**
     * The ids come straight from the dialogs' intent extras, so each may be null.
     */
    private String programId;
    private String batchId;
    private String periodId;
    private String sectionId;
    /**
     * The course dialog sets this to "" when "all courses" was chosen or Clear was pressed.
     */
    private String courseCodeId;
    private String courseVariantId;
    /**
     * Dates are in the academy's date format, taken from DateRange's fields. Clear sets them to
     * "".
     */
    private String startDate;
    private String endDate;
    /**
     * These are whole-number strings between "0" and "100", from <= to, as checked by the course
     * dialog's Apply. Clear sets "0" and "100".
     */
    private String percentageFrom;
    private String percentageTo;

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getCourseCodeId() {
        return courseCodeId;
    }

    public void setCourseCodeId(String courseCodeId) {
        this.courseCodeId = courseCodeId;
    }

    public String getCourseVariantId() {
        return courseVariantId;
    }

    public void setCourseVariantId(String courseVariantId) {
        this.courseVariantId = courseVariantId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getPercentageFrom() {
        return percentageFrom;
    }

    public void setPercentageFrom(String percentageFrom) {
        this.percentageFrom = percentageFrom;
    }

    public String getPercentageTo() {
        return percentageTo;
    }

    public void setPercentageTo(String percentageTo) {
        this.percentageTo = percentageTo;
    }
}
