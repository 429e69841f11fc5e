/*
 * Holds one service record of the student as plain data: every field is set once by the
 * constructor and read back through getters, and no setter changes it afterwards. Names travel
 * beside their numeric ids (service, fee plan, rule stage), so a screen can show the text while a
 * request sends the id. Because the class is Serializable, a whole instance can be put into a
 * Bundle or an Intent extra.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.Models;

import java.io.Serializable;

/**
 * One service the student takes: the service, its dates (ms), and the fee plan, rule and stage
 * chosen for it with the amount to be paid; id and version identify the record for an update.
 */
public class MyService_Dto implements Serializable {

    private String serviceName;
    private int serviceNameId;
    /**
     * Both values are kept in ms exactly as given, and the class does not compare them with each
     * other.
     */
    private long startDate, endDate;
    private String feePlan;
    private int feePlanId;
    /**
     * The rule is kept by id alone, while its stage carries both a name and an id.
     */
    private int feePlanRuleId;
    private String feePlanRuleStage;
    private int feePlanRuleStageId;
    private double amountToBePaid;
    private String remark;
    private int id, version;

    /**
     * Arguments are positional, and several neighbours share a type (six ints, two longs), so
     * passing two of them in swapped order still compiles; follow the field order above.
     */
    public MyService_Dto(String serviceName, int serviceNameId, long startDate, long endDate, String feePlan,
                         int feePlanId, int feePlanRuleId, String feePlanRuleStage, int feePlanRuleStageId,
                         double amountToBePaid, String remark, int id, int version) {
        this.serviceName = serviceName;
        this.serviceNameId = serviceNameId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.feePlan = feePlan;
        this.feePlanId = feePlanId;
        this.feePlanRuleId = feePlanRuleId;
        this.feePlanRuleStage = feePlanRuleStage;
        this.feePlanRuleStageId = feePlanRuleStageId;
        this.amountToBePaid = amountToBePaid;
        this.remark = remark;
        this.id = id;
        this.version = version;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getServiceNameId() {
        return serviceNameId;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getFeePlan() {
        return feePlan;
    }

    public int getFeePlanId() {
        return feePlanId;
    }

    public int getFeePlanRuleId() {
        return feePlanRuleId;
    }

    public String getFeePlanRuleStage() {
        return feePlanRuleStage;
    }

    public int getFeePlanRuleStageId() {
        return feePlanRuleStageId;
    }

    public double getAmountToBePaid() {
        return amountToBePaid;
    }

    public String getRemark() {
        return remark;
    }

    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }
}
