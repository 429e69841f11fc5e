/*
 * Describes one participant entry with a participant, a designation, a responsibility, a user type
 * and a date range. All six values are private, set only by the constructor and read through
 * getters, so an instance never changes once built.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommittees.Models;

import java.io.Serializable;

public class Participants_Dto implements Serializable {

    private String participant, designation, responsibility, userType;
    /**
     * The range runs from fromDate to toDate as plain longs, and the class does not enforce any
     * order between them.
     */
    private long fromDate, toDate;

    public Participants_Dto(String participant, String designation, String responsibility, String userType, long fromDate, long toDate) {
        this.participant = participant;
        this.designation = designation;
        this.responsibility = responsibility;
        this.userType = userType;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    public String getParticipant() {
        return participant;
    }

    public String getDesignation() {
        return designation;
    }

    public String getResponsibility() {
        return responsibility;

    }

    public String getUserType() {
        return userType;
    }

    public long getFromDate() {
        return fromDate;
    }

    public long getToDate() {
        return toDate;
    }

}
