/*
 * Carries one fee payer from ProfileInformationFragment, which builds it from a JSON row with opt
 * calls, to the details screen as a Serializable extra. Missing keys therefore arrive as 0, "" or
 * false rather than null.
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.FeePayers.Models;

import java.io.Serializable;

/**
 * One fee payer of the student, as the fee payer list sends it; passed to the details screen as
 * "selected_data".
 */
public class FeePayer_Dto implements Serializable {

    /**
     * The fields are package-private and not final, so code in this package can change them after
     * construction.
     */
    int id;
    String salutation, payerName, payerType, emailHome, emailWork, workTelephone, mobileNumber, address;
    boolean feePayerConsentToCreditCheck;

    public FeePayer_Dto(int id, String salutation, String payerName, String payerType, String emailHome,
                        String emailWork, String workTelephone, String mobileNumber, String address,
                        boolean feePayerConsentToCreditCheck) {
        this.id = id;
        this.salutation = salutation;
        this.payerName = payerName;
        this.payerType = payerType;
        this.emailHome = emailHome;
        this.emailWork = emailWork;
        this.workTelephone = workTelephone;
        this.mobileNumber = mobileNumber;
        this.address = address;
        this.feePayerConsentToCreditCheck = feePayerConsentToCreditCheck;
    }

    public int getId() {
        return id;
    }

    public String getSalutation() {
        return salutation;
    }

    /**
     * Kotlin reads this getter as feePayer.payerName in ProfileInformationFragment, and
     * getPayerType as feePayer.payerType, so renaming either getter breaks that code.
     */
    public String getPayerName() {
        return payerName;
    }

    public String getPayerType() {
        return payerType;
    }

    public String getEmailHome() {
        return emailHome;
    }

    public String getEmailWork() {
        return emailWork;
    }

    public String getWorkTelephone() {
        return workTelephone;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getAddress() {
        return address;
    }

    public boolean getFeePayerConsentToCreditCheck() {
        return feePayerConsentToCreditCheck;
    }
}
