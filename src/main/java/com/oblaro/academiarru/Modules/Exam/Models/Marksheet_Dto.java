package com.oblaro.academiarru.Modules.Exam.Models;

/**
 * One report document of the gradebook: the admission it belongs to (its id), the program, batch
 * and period it was issued for, and the document's path on the server and name.
 */
public class Marksheet_Dto {
    /**
     * All fields are final, so a Marksheet_Dto doesn't change once built.
     */
    private final int id;
    private final String programName;
    private final String batchName;
    private final String periodName;
    private final String documentPath;
    private final String documentName;

    public Marksheet_Dto(int admissionId, String programName, String batchName, String periodName,
                         String documentPath, String documentName) {
        // id is the admission id, so every document of one admission shares it; it doesn't tell
        // documents apart.
        this.id = admissionId;
        this.programName = programName;
        this.batchName = batchName;
        this.periodName = periodName;
        this.documentPath = documentPath;
        this.documentName = documentName;
    }

    public int getId() {
        return id;
    }

    public String getProgramName() {
        return programName;
    }

    public String getBatchName() {
        return batchName;
    }

    public String getPeriodName() {
        return periodName;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public String getDocumentName() {
        return documentName;
    }
}
