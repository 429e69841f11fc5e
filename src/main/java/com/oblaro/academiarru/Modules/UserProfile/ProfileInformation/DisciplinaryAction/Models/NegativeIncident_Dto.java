/*
 * Immutable, Serializable holder for one negative incident as IncidentNegativeActivity.incidentOf
 * builds it from a JSON row: the incident type's value, the two dates, the action, details,
 * remarks, rating, the students involved, the reporter and the attached documents. It has only
 * getters, so anything that shows or passes on the incident reads these values unchanged.
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models;

import java.io.Serializable;
import java.util.ArrayList;

/** One negative incident; reporterUserId is "" when the reporter was not a user. */
public class NegativeIncident_Dto implements Serializable {
    private final String incidentType;
    /**
     * Filled with optLong, so it is 0 when the row has no such date; the same holds for
     * dateOfAction.
     */
    private final long incidentDate;
    private final long dateOfAction;
    private final String actionTaken;
    private final String incidentDetails;
    private final String remarks;
    /**
     * The rating stays the text the row gave, "" when the key is absent.
     */
    private final String rating;
    private final String studentInvolve;
    private final String reporterUserId;
    private final String reporterUserName;
    /**
     * The same list object the constructor received.
     */
    private final ArrayList<DisciplinaryDocument_Dto> incidentDocument_dtos;

    /**
     * The arguments follow the order of the call in IncidentNegativeActivity; most are Strings, so
     * a swapped pair still compiles.
     */
    public NegativeIncident_Dto(String incidentType, long incidentDate, long dateOfAction, String actionTaken,
                                String incidentDetails, String remarks, String rating, String studentInvolve,
                                String reporterUserId, String reporterUserName,
                                ArrayList<DisciplinaryDocument_Dto> incidentDocument_dtos) {
        this.incidentType = incidentType;
        this.incidentDate = incidentDate;
        this.dateOfAction = dateOfAction;
        this.actionTaken = actionTaken;
        this.incidentDetails = incidentDetails;
        this.remarks = remarks;
        this.rating = rating;
        this.studentInvolve = studentInvolve;
        this.reporterUserId = reporterUserId;
        this.reporterUserName = reporterUserName;
        this.incidentDocument_dtos = incidentDocument_dtos;
    }

    public String getIncidentType() {
        return incidentType;
    }

    public long getIncidentDate() {
        return incidentDate;
    }

    public long getDateOfAction() {
        return dateOfAction;
    }

    public String getActionTaken() {
        return actionTaken;
    }

    public String getIncidentDetails() {
        return incidentDetails;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRating() {
        return rating;
    }

    public String getStudentInvolve() {
        return studentInvolve;
    }

    public String getReporterUserId() {
        return reporterUserId;
    }

    public String getReporterUserName() {
        return reporterUserName;
    }

    public ArrayList<DisciplinaryDocument_Dto> getIncidentDocument_dtos() {
        return incidentDocument_dtos;
    }
}
