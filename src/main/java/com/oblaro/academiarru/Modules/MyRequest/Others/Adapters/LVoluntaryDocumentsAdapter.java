/*
 * Ties the voluntary-document rows to AddLeaveRequestActivity, whose updateIcon the constructor
 * passes as a bound method reference; the base adapter calls it with the remaining list after
 * every removal.
 */
package com.oblaro.academiarru.Modules.MyRequest.Others.Adapters;

import android.content.Context;

import com.oblaro.academiarru.Modules.MyRequest.Others.LeaveRequest.AddLeaveRequestActivity;
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto;

import java.util.ArrayList;

/** The leave request's voluntary documents (see VoluntaryDocumentsAdapter). */
public class LVoluntaryDocumentsAdapter extends VoluntaryDocumentsAdapter {
    public LVoluntaryDocumentsAdapter(Context context, ArrayList<VoluntaryDocument_Dto> list, AddLeaveRequestActivity activity) {
        super(context, list, activity::updateIcon);
    }
}
