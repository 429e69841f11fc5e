/*
 * Ties the voluntary-document rows to AddSchoolLeavingActivity and adds no behavior of its own.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.SchoolLeaving.Adapters;

import android.content.Context;

import com.oblaro.academiarru.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter;
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.SchoolLeaving.AddSchoolLeavingActivity;

import java.util.ArrayList;

/** The school leaving request's voluntary documents (see VoluntaryDocumentsAdapter). */
public class SLVoluntaryDocumentsAdapter extends VoluntaryDocumentsAdapter {
    public SLVoluntaryDocumentsAdapter(Context context, ArrayList<VoluntaryDocument_Dto> list, AddSchoolLeavingActivity activity) {
        // The bound reference activity::updateIcon becomes the base's UpdateIcon, so each remove
        // tap reports the remaining list to this activity instance.
        super(context, list, activity::updateIcon);
    }
}
