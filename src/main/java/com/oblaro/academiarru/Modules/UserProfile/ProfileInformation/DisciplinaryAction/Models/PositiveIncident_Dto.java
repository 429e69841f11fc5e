/*
 * Immutable, Serializable holder for one positive incident as IncidentPositiveActivity.incidentOf
 * builds it: type, incident date, category, details, remarks, rating, students involved, honour
 * name, reporter and documents. Unlike the negative incident it has no date of action and no
 * action taken, and its list row shows the category in their place.
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models;

import java.io.Serializable;
import java.util.ArrayList;

/** One positive incident; reporterUserId is "" when the reporter was not a user. */
public class PositiveIncident_Dto implements Serializable {
    private final String incidentType;
    private final long incidentDate;
    /**
     * Null when the row had no "category" object, so readers must not assume a String here; the
     * list row passes this value to ProjectUtils.getCorrectedString.
     */
    private final String categoryIncident;
    private final String incidentDetails;
    private final String remarks;
    private final String rating;
    private final String studentInvolve;
    /**
     * Filled from the row's "awardName" key.
     */
    private final String honourName;
    private final String reporterUserId;
    private final String reporterUserName;
    /**
     * The same list object the constructor received.
     */
    private final ArrayList<DisciplinaryDocument_Dto> incidentDocument_dtos;

    /**
     * The arguments follow the order of the call in IncidentPositiveActivity; eight are Strings,
     * so a swap compiles silently.
     */
    public PositiveIncident_Dto(String incidentType, long incidentDate, String categoryIncident, String incidentDetails,
                                String remarks, String rating, String studentInvolve, String honourName,
                                String reporterUserId, String reporterUserName,
                                ArrayList<DisciplinaryDocument_Dto> incidentDocument_dtos) {
        this.incidentType = incidentType;
        this.incidentDate = incidentDate;
        this.categoryIncident = categoryIncident;
        this.incidentDetails = incidentDetails;
        this.remarks = remarks;
        this.rating = rating;
        this.studentInvolve = studentInvolve;
        this.honourName = honourName;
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

    public String getCategoryIncident() {
        return categoryIncident;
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

    public String getHonourName() {
        return honourName;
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
