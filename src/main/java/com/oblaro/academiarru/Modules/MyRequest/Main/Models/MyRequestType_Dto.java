package com.oblaro.academiarru.Modules.MyRequest.Main.Models;

/** One request type of a category: its name, its code (which screen raises it) and its id. */
public class MyRequestType_Dto {
    private final String value;
    private final String code;
    private final int id;

    /**
     * All three fields are final, so a type is fixed once built; value is the label shown in the
     * list.
     */
    public MyRequestType_Dto(String value, String code, int id) {
        this.value = value;
        this.code = code;
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public String getCode() {
        return code;
    }

    public int getId() {
        return id;
    }
}
