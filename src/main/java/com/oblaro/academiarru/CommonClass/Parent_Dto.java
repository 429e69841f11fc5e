package com.oblaro.academiarru.CommonClass;

import java.io.Serializable;

/** One choice of a drop-down list: the server's id and the text shown. */
public class Parent_Dto implements Serializable {
    /**
     * Both fields are final, so a choice never changes after construction.
     */
    private final int id;
    private final String value;

    public Parent_Dto(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
