package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.PersonalDetails.Models;

import java.io.Serializable;

/** One row of the salutation and language spinners: the id sent back and the name shown. */
public class Profile_Dto implements Serializable {

    /**
     * There is no toString override, so the spinner adapters set the shown text from getName
     * themselves.
     */
    int id;
    String name;

    public Profile_Dto(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
