/*
 * Adapter for the general request's voluntary documents. It adds nothing to
 * VoluntaryDocumentsAdapter except the callback: the activity's updateIcon is passed as a method
 * reference, so the base adapter calls back into AddGeneralRequestActivity without knowing its
 * type.
 */
package com.oblaro.academiarru.Modules.MyRequest.General.Adapters;

import android.content.Context;

import com.oblaro.academiarru.Modules.MyRequest.General.AddGeneralRequestActivity;
import com.oblaro.academiarru.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter;
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto;

import java.util.ArrayList;

/** The general request's voluntary documents (see VoluntaryDocumentsAdapter). */
public class GRVoluntaryDocumentsAdapter extends VoluntaryDocumentsAdapter {
    public GRVoluntaryDocumentsAdapter(Context context, ArrayList<VoluntaryDocument_Dto> list, AddGeneralRequestActivity activity) {
        // A bound method reference evaluates activity here, so a null activity throws
        // NullPointerException at construction rather than on the first callback.
        super(context, list, activity::updateIcon);
    }
}
