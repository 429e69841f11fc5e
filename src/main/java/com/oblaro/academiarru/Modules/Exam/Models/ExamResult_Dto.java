/*
 * Serializable holder for the student's current program, batch and period, each kept as a name, a
 * print name and an id. Every field starts as "", so a value never set reads as an empty string
 * and not null. Setters exist for all eight fields. Only the two print names have getters.
 */
package com.oblaro.academiarru.Modules.Exam.Models;

import java.io.Serializable;

/**
 * The student's current program, batch and period, stored at login as "exam_result".
 */
public class ExamResult_Dto implements Serializable {
    /**
     * An empty default means a field the login answer never set still reads as "".
     */
    private String programName = "";
    private String programId = "";
    private String batch = "";
    private String batchPrintName = "";
    private String batchId = "";
    private String period = "";
    private String periodPrintName = "";
    private String periodId = "";

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    /**
     * The batch's display name, as opposed to its code in batch.
     */
    public String getBatchPrintName() {
        return batchPrintName;
    }

    public void setBatchPrintName(String batchPrintName) {
        this.batchPrintName = batchPrintName;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * The period's display name, as opposed to its code in period.
     */
    public String getPeriodPrintName() {
        return periodPrintName;
    }

    public void setPeriodPrintName(String periodPrintName) {
        this.periodPrintName = periodPrintName;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }
}
