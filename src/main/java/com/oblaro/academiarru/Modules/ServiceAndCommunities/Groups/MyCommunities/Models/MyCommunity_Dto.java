/*
 * Holds one community membership: the community name and its id, joining and exit dates, a remark,
 * and a record id with a version. All values are set once in the constructor and exposed only
 * through getters.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Models;

import java.io.Serializable;

public class MyCommunity_Dto implements Serializable {

    private String communityName;
    private int communityNameId;
    private long joiningDate, exitDate;
    private String remark;
    private int id, version;


    /**
     * The argument order differs from the field order, with remark placed between joiningDate and
     * exitDate. The two trailing ints are id and then version, so swapping them still compiles but
     * stores the wrong values.
     */
    public MyCommunity_Dto(String communityName, int communityNameId, long joiningDate, String remark, long exitDate, int id, int version) {
        this.communityName = communityName;
        this.communityNameId = communityNameId;
        this.joiningDate = joiningDate;
        this.remark = remark;
        this.exitDate = exitDate;
        this.id = id;
        this.version = version;
    }

    public String getCommunityName() {
        return communityName;
    }

    public int getCommunityNameId() {
        return communityNameId;
    }

    public long getJoiningDate() {
        return joiningDate;
    }

    public String getRemark() {
        return remark;
    }

    public long getExitDate() {
        return exitDate;
    }

    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

}
