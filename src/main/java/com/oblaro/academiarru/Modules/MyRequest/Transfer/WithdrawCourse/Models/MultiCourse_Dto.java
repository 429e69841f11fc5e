package com.oblaro.academiarru.Modules.MyRequest.Transfer.WithdrawCourse.Models;

/** A course offered in the multi-select list: its id, its name and whether it is ticked. */
public class MultiCourse_Dto {
    /**
     * selected is the tick state that MultiCourseAdapter writes on bind and on each check change,
     * and that getSelectedIds reads back.
     */
    private int id;
    private String value;
    private boolean selected;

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

    /** The name: the screen lists the chosen courses by the text of the list. */
    @Override
    public String toString() {
        return value;
    }
}
