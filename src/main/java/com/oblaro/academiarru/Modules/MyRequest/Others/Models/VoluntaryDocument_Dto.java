package com.oblaro.academiarru.Modules.MyRequest.Others.Models;

/** A document the requester adds of their own accord: the name they gave it and its uploaded path. */
public class VoluntaryDocument_Dto {
    private final String value;
    private final String path;

    /**
     * Both fields are final, so a renamed or replaced document needs a new object.
     */
    public VoluntaryDocument_Dto(String value, String path) {
        this.value = value;
        this.path = path;
    }

    public String getValue() {
        return value;
    }

    public String getPath() {
        return path;
    }
}
