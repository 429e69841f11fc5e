package com.oblaro.academiarru.Modules.MyRequest.Transfer.CourseTransfer.Models;

/** A course to transfer from or to: its name, code and id. */
public class FromToCourse_Dto {
    private final String value;
    private final String code;
    private final int id;

    /**
     * All fields are final. value is the label the drop-down shows, while code and id travel with
     * it.
     */
    public FromToCourse_Dto(String value, String code, int id) {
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
