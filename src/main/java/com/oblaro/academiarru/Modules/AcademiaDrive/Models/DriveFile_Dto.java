package com.oblaro.academiarru.Modules.AcademiaDrive.Models;

import java.io.Serializable;

/**
 * A document of the student's drive: its id, its name and type (the file is downloaded as
 * "imageName.fileType") and its path under the server's uploads. Serializable: the list travels
 * to DriveDocumentFragment in its arguments.
 */
public class DriveFile_Dto implements Serializable {
    /**
     * A fixed id, so the serialized form doesn't rest on a computed one. Change it if the fields
     * change incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All fields are final: a Dto never changes after it is built.
     */
    private final int id;
    private final String imageName;
    private final String fileType;
    private final String path;

    public DriveFile_Dto(int id, String imageName, String fileType, String path) {
        this.id = id;
        this.imageName = imageName;
        this.fileType = fileType;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getPath() {
        return path;
    }
}
