package com.oblaro.academiarru.Modules.Dashboard.Models;

import java.io.Serializable;

/**
 * An active currency of the academy, as read from "allActiveCurrency" and kept in the local store.
 */
public class CurrencyDto implements Serializable {

    /**
     * All three are stored exactly as given; a null passed in stays null and comes back from its
     * getter.
     */
    String id, name, currencyCode;

    public CurrencyDto(String id, String name, String currencyCode) {
        this.id = id;
        this.name = name;
        this.currencyCode = currencyCode;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
