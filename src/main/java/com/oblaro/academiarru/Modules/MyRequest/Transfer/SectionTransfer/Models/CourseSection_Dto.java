/*
 * Holds two id-and-code pairs: id with code, and sectionId with sectionCode. All four values are
 * private and set only by the constructor, with getters and no setters, so an instance does not
 * change after creation.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer.Models;

import java.io.Serializable;

public class CourseSection_Dto implements Serializable {

    private int id, sectionId;
    private String code, sectionCode;

    public CourseSection_Dto(int id, int sectionId, String code, String sectionCode) {
        this.id = id;
        this.sectionId = sectionId;
        this.code = code;
        this.sectionCode = sectionCode;
    }

    public int getId() {
        return id;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getCode() {
        return code;
    }

    public String getSectionCode() {
        return sectionCode;
    }
}
