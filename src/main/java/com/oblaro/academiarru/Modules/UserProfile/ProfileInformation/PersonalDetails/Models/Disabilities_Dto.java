package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.PersonalDetails.Models;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One disability of the multi-select: the id sent back, the value shown and whether it is ticked. toString is the value, so a
 * list of them prints as the values joined by ", ".
 */
public class Disabilities_Dto implements Serializable {

    int id;
    String value;
    /**
     * DisabilitiesAdapter ignores this flag and keeps its own set of ticked ids.
     */
    boolean selected;

    /**
     * Integer.compare avoids the overflow of subtracting ids. For example, Integer.MIN_VALUE - 1
     * wraps to a positive number and would sort the wrong way.
     */
    public static Comparator<Disabilities_Dto> sortById = (first, second) -> Integer.compare(first.id, second.id);

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return value;
    }
}
