/*
 * Ties the voluntary-document rows to AddSectionTransferActivity and adds no behavior of its own.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer.Adapters;

import android.content.Context;

import com.oblaro.academiarru.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter;
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer.AddSectionTransferActivity;

import java.util.ArrayList;

/** The section transfer request's voluntary documents (see VoluntaryDocumentsAdapter). */
public class STVoluntaryDocumentsAdapter extends VoluntaryDocumentsAdapter {
    public STVoluntaryDocumentsAdapter(Context context, ArrayList<VoluntaryDocument_Dto> list, AddSectionTransferActivity activity) {
        // The bound reference activity::updateIcon becomes the base's UpdateIcon, so each remove
        // tap reports the remaining list to this activity instance.
        super(context, list, activity::updateIcon);
    }
}
