/*
 * Holds one document entry as an id, a text value and a path, plus a showDocName flag. Every field
 * can be changed through a setter after construction.
 */
package com.oblaro.academiarru.Modules.MyRequest.Others.Models;

import java.io.Serializable;

public class MandatoryDocument_Dto implements Serializable {

    int id;
    String value, path;

    //Internal purpose
    boolean showDocName = false;

    public MandatoryDocument_Dto(int id, String value, String path) {
        this.id = id;
        this.value = value;
        this.path = path;
        // The field initializer already sets false, so this line only repeats that default.
        showDocName = false; //set it to false by default
    }

    /**
     * A newly built instance reports false until setShowDocName(true) is called.
     */
    public boolean isShowDocName() {
        return showDocName;
    }

    public void setShowDocName(boolean showDocName) {
        this.showDocName = showDocName;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getPath() {
        return path;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
