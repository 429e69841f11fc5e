/*
 * Ties the voluntary-document rows to AddScholarshipRequestActivity and adds no behavior of its
 * own.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.ScholarshipRequest.Adapters;

import android.content.Context;

import com.oblaro.academiarru.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter;
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ScholarshipRequest.AddScholarshipRequestActivity;

import java.util.ArrayList;

/** The scholarship request's voluntary documents (see VoluntaryDocumentsAdapter). */
public class SRVoluntaryDocumentsAdapter extends VoluntaryDocumentsAdapter {
    public SRVoluntaryDocumentsAdapter(Context context, ArrayList<VoluntaryDocument_Dto> list, AddScholarshipRequestActivity activity) {
        // The bound reference activity::updateIcon becomes the base's UpdateIcon, so every remove
        // tap hands the list left over to this activity instance.
        super(context, list, activity::updateIcon);
    }
}
