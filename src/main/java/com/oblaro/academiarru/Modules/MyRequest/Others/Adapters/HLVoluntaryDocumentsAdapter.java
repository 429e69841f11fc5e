/*
 * Ties the voluntary-document rows to AddHostelLeaveRequestActivity: the constructor passes the
 * activity's updateIcon as the base adapter's UpdateIcon, which the base calls with the shortened
 * list after each remove tap.
 */
package com.oblaro.academiarru.Modules.MyRequest.Others.Adapters;

import android.content.Context;

import com.oblaro.academiarru.Modules.MyRequest.Others.HostelLeaveRequest.AddHostelLeaveRequestActivity;
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto;

import java.util.ArrayList;

/** The hostel leave request's voluntary documents (see VoluntaryDocumentsAdapter). */
public class HLVoluntaryDocumentsAdapter extends VoluntaryDocumentsAdapter {
    public HLVoluntaryDocumentsAdapter(Context context, ArrayList<VoluntaryDocument_Dto> list, AddHostelLeaveRequestActivity activity) {
        super(context, list, activity::updateIcon);
    }
}
