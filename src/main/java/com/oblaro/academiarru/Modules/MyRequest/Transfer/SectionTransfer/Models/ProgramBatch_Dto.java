/*
 * Holds a program, batch and section, each as an id and a name, all private and fixed at
 * construction with read-only getters.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer.Models;

import java.io.Serializable;

public class ProgramBatch_Dto implements Serializable {

    private int programId, batchId, sectionId;
    private String programName, batchName, sectionName;

    /**
     * The three ids come first and the three names after, each in program, batch, section order.
     * Swapped arguments of the same type still compile, so callers must keep this order.
     */
    public ProgramBatch_Dto(int programId, int batchId, int sectionId, String programName, String batchName, String sectionName) {
        this.programId = programId;
        this.batchId = batchId;
        this.sectionId = sectionId;
        this.programName = programName;
        this.batchName = batchName;
        this.sectionName = sectionName;
    }

    public int getProgramId() {
        return programId;
    }

    public int getBatchId() {
        return batchId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getProgramName() {
        return programName;
    }

    public String getBatchName() {
        return batchName;
    }

    public String getSectionName() {
        return sectionName;
    }


}
