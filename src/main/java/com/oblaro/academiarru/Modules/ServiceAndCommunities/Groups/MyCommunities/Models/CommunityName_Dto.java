package com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Models;

import java.io.Serializable;

/**
 * One community the student can join: its id and its name.
 */
public class CommunityName_Dto implements Serializable {

    private int id;
    private String value;

    /**
     * value is the name the spinner shows. id is what the adapter reports as the item id and
     * checks against the disabled ids.
     */
    public CommunityName_Dto(int id, String value) {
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
