package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models;

import java.io.Serializable;

/** A document attached to a misconduct or an incident: its id (for the download), name and path. */
public class DisciplinaryDocument_Dto implements Serializable {
    private final String id;
    private final String name;
    private final String path;

    /**
     * Holds only Strings, so it serializes as is inside a Serializable incident or record.
     */
    public DisciplinaryDocument_Dto(String id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
