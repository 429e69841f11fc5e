/*
 * Holds one hostel allotment as sixteen strings, read back only through getters. Being
 * Serializable lets it travel in an Intent extra or a Bundle. With no setters, the values stay as
 * the constructor set them.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.HostelDetails;

import java.io.Serializable;

/**
 * The student's hostel allotment as the server sends it: the hostel, building, floor, room and bed,
 * the dates (server format), who allotted it, its status, and the allotment's document (documentId
 * for its details, encryptedDocId for the download).
 */
public class HostelDetails_Dto implements Serializable {

    /**
     * Numbers such as floor, room and bed are kept as text, so leading zeros and other formatting
     * stay as sent.
     */
    private String hostelCode, hostelName, buildingCode, buildingName, floorNo, roomNo, roomType;
    /**
     * The dates stay unparsed strings, so sorting or comparing them needs parsing first.
     */
    private String allotmentDate, allottedBy, status, bedNo, checkInDate, checkOutDate, checkInRemark;
    private String documentId, encryptedDocId;

    /**
     * All sixteen arguments are strings taken by position, so swapping two of them still compiles.
     * The order matches the field declarations, with documentId and encryptedDocId last.
     */
    public HostelDetails_Dto(String hostelCode, String hostelName, String buildingCode, String buildingName,
                             String floorNo, String roomNo, String roomType, String allotmentDate, String allottedBy,
                             String status, String bedNo, String checkInDate, String checkOutDate,
                             String checkInRemark, String documentId, String encryptedDocId) {
        this.hostelCode = hostelCode;
        this.hostelName = hostelName;
        this.buildingCode = buildingCode;
        this.buildingName = buildingName;
        this.floorNo = floorNo;
        this.roomNo = roomNo;
        this.roomType = roomType;
        this.allotmentDate = allotmentDate;
        this.allottedBy = allottedBy;
        this.status = status;
        this.bedNo = bedNo;
        this.checkInDate = checkInDate;
        this.checkOutDate = checkOutDate;
        this.checkInRemark = checkInRemark;
        this.documentId = documentId;
        this.encryptedDocId = encryptedDocId;
    }

    public String getHostelCode() {
        return hostelCode;
    }

    public String getHostelName() {
        return hostelName;
    }

    public String getBuildingCode() {
        return buildingCode;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getFloorNo() {
        return floorNo;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getAllotmentDate() {
        return allotmentDate;
    }

    public String getAllottedBy() {
        return allottedBy;
    }

    public String getStatus() {
        return status;
    }

    public String getBedNo() {
        return bedNo;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public String getCheckOutDate() {
        return checkOutDate;
    }

    public String getCheckInRemark() {
        return checkInRemark;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getEncryptedDocId() {
        return encryptedDocId;
    }
}
