/*
 * Holds one notice term as an id, a display value and an end date kept as a long, all set in the
 * constructor and only read afterwards.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.SchoolLeaving.Models;

import java.io.Serializable;

public class NoticeTerm_Dto implements Serializable {

    int id;
    String value;
    long endDate;

    public NoticeTerm_Dto(int id, String value, long endDate) {
        this.id = id;
        this.value = value;
        this.endDate = endDate;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public long getEndDate() {
        return endDate;
    }

}
