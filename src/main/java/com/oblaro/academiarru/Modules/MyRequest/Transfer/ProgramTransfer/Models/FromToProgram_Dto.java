package com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer.Models;

/** A program to transfer or withdraw from: its name, code and id. */
public class FromToProgram_Dto {
    private final String value;
    private final String code;
    private final int id;

    /**
     * All fields are final. value is the label shown in the program drop-down.
     */
    public FromToProgram_Dto(String value, String code, int id) {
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
