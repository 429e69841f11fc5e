package com.oblaro.academiarru.Modules.Assignments.Assignment.Models;

/**
 * An attachment of an assignment: the id it is downloaded by, its name and its path on the server.
 */
public class AssignmentDocument_Dto {

    /**
     * Package-private and set by the constructor; there are no setters. Not Serializable, unlike
     * Assignment_Dto.
     */
    String documentId, documentName, path;

    public AssignmentDocument_Dto(String documentId, String documentName, String path) {
        this.documentId = documentId;
        this.documentName = documentName;
        this.path = path;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getPath() {
        return path;
    }
}
