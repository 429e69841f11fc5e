/*
 * A plain mutable bean of five strings with paired getters and setters; nothing is checked, and
 * each getter returns whatever its setter last stored.
 */
package com.oblaro.academiarru.Modules.MyRequest.Others.Models;

/** The requester shown in the request forms' details dialog. */
public class RequesterDetails_Dto {
    /**
     * Every field starts null and stays so until its setter is called; no getter substitutes a
     * default.
     */
    private String requeserName;
    private String mobileNumber;
    private String emailId;
    private String program;
    private String batch;

    public String getRequeserName() {
        return requeserName;
    }

    public void setRequeserName(String requeserName) {
        this.requeserName = requeserName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }
}
