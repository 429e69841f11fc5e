/*
 * Carries one scholarship choice as an id, an amount, a name and an amount type, all fixed at
 * construction because only getters exist. The amount is kept as text, and ScholarshipNameAdapter
 * displays only the name.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.ScholarshipRequest.Models;

import java.io.Serializable;

public class ScholarshipName_Dto implements Serializable {

    int id;
    String amount, scholarshipName, scholarshipAmountType;

    public ScholarshipName_Dto(int id, String amount, String scholarshipName, String scholarshipAmountType) {
        this.id = id;
        this.amount = amount;
        this.scholarshipName = scholarshipName;
        this.scholarshipAmountType = scholarshipAmountType;
    }

    public int getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getScholarshipName() {
        return scholarshipName;
    }

    public String getScholarshipAmountType() {
        return scholarshipAmountType;
    }

}
