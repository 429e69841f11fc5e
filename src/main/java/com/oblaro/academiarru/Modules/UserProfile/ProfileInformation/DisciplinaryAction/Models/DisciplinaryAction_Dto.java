/*
 * Immutable holder for one misconduct record: every field is final and set once by the
 * constructor, and the class offers only getters. It implements Serializable, so a record can be
 * put whole into an Intent extra or a Bundle together with its attached documents, whose class is
 * Serializable too.
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One misconduct record: code and value name the reporting user (both empty when others reported
 * it, then reporterName holds the name), studentInvolve the number of students involved.
 */
public class DisciplinaryAction_Dto implements Serializable {
    private final String incidentType;
    private final String incidentDetails;
    private final String reporterName;
    private final String actionTaken;
    private final String remarks;
    private final long dateOfAction;
    /**
     * Both dates stay the raw long values they were built with; turning them into text is left to
     * whatever displays them.
     */
    private final long incidentDate;
    private final String code;
    private final String value;
    private final String studentInvolve;
    /**
     * The list reference is kept as passed and its getter hands out the same object, so a change
     * made to that list shows in this record.
     */
    private final ArrayList<DisciplinaryDocument_Dto> disciplinaryDocument_dtos;

    /**
     * Arguments are positional and eight of them are Strings, so swapping two text arguments still
     * compiles and silently mixes the fields.
     */
    public DisciplinaryAction_Dto(String incidentType, String incidentDetails, String reporterName, String actionTaken,
                                  String remarks, long dateOfAction, long incidentDate, String code, String value,
                                  String studentInvolve, ArrayList<DisciplinaryDocument_Dto> disciplinaryDocument_dtos) {
        this.incidentType = incidentType;
        this.incidentDetails = incidentDetails;
        this.reporterName = reporterName;
        this.actionTaken = actionTaken;
        this.remarks = remarks;
        this.dateOfAction = dateOfAction;
        this.incidentDate = incidentDate;
        this.code = code;
        this.value = value;
        this.studentInvolve = studentInvolve;
        this.disciplinaryDocument_dtos = disciplinaryDocument_dtos;
    }

    public String getIncidentType() {
        return incidentType;
    }

    public String getIncidentDetails() {
        return incidentDetails;
    }

    public String getReporterName() {
        return reporterName;
    }

    public String getActionTaken() {
        return actionTaken;
    }

    public String getRemarks() {
        return remarks;
    }

    public long getDateOfAction() {
        return dateOfAction;
    }

    public long getIncidentDate() {
        return incidentDate;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public String getStudentInvolve() {
        return studentInvolve;
    }

    public ArrayList<DisciplinaryDocument_Dto> getDisciplinaryDocument_dtos() {
        return disciplinaryDocument_dtos;
    }
}
