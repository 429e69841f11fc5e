package com.oblaro.academiarru.Modules.MyRequest.Main.Models;

import java.io.Serializable;

/**
 * One condition of the request list's filter: a column of the search ("REQUEST_TYPE",
 * "SERVICE_REQUEST_STATUS") and the value it must have.
 */
public class RequestFilter_Dto implements Serializable {
    /**
     * These are the field names this filter is used with. Because the class is Serializable, a
     * filter can be passed in an Intent or Bundle extra.
     */
    public static final String REQUEST_TYPE = "REQUEST_TYPE";
    public static final String SERVICE_REQUEST_STATUS = "SERVICE_REQUEST_STATUS";

    private final String field;
    private final String value;

    public RequestFilter_Dto(String field, String value) {
        this.field = field;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }
}
