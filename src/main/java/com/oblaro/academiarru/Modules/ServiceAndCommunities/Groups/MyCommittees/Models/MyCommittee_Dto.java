/*
 * Carries one committee: its id, name, coordinator name, code, description, a validity window from
 * validFromDate to validTillDate, and a list of academy locations. Every value is set once through
 * the constructor and read through getters.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommittees.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class MyCommittee_Dto implements Serializable {

    private int id;
    private String committeeName, committeeCoordinatorName, committeeCode, description;
    /**
     * Both bounds are plain longs, and nothing here checks that validFromDate precedes
     * validTillDate.
     */
    private long validFromDate, validTillDate;

    /**
     * Package-private, unlike the other fields. The constructor stores the caller's list reference
     * and the getter returns that same list, so changes made through either reference show in this
     * object. ArrayList of String keeps the class serializable.
     */
    ArrayList<String> academyLocationList;

    public MyCommittee_Dto(int id, String committeeName, String committeeCoordinatorName, String committeeCode, String description, long validFromDate, long validTillDate, ArrayList<String> academyLocationList) {
        this.id = id;
        this.committeeName = committeeName;
        this.committeeCoordinatorName = committeeCoordinatorName;
        this.committeeCode = committeeCode;
        this.description = description;
        this.validFromDate = validFromDate;
        this.validTillDate = validTillDate;
        this.academyLocationList = academyLocationList;
    }

    public int getId() {
        return id;
    }

    public String getCommitteeName() {
        return committeeName;
    }

    public String getCommitteeCoordinatorName() {
        return committeeCoordinatorName;
    }

    public String getCommitteeCode() {
        return committeeCode;
    }

    public String getDescription() {
        return description;
    }

    public long getValidFromDate() {
        return validFromDate;
    }

    public long getValidTillDate() {
        return validTillDate;
    }

    public ArrayList<String> getAcademyLocationList() {
        return academyLocationList;
    }

}
