/*
 * Ties the voluntary-document rows to AddProgramTransferActivity and adds no behavior of its own.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer.Adapters;

import android.content.Context;

import com.oblaro.academiarru.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter;
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer.AddProgramTransferActivity;

import java.util.ArrayList;

/** The program transfer request's voluntary documents (see VoluntaryDocumentsAdapter). */
public class PTVoluntaryDocumentsAdapter extends VoluntaryDocumentsAdapter {
    public PTVoluntaryDocumentsAdapter(Context context, ArrayList<VoluntaryDocument_Dto> list, AddProgramTransferActivity activity) {
        // The bound reference activity::updateIcon becomes the base's UpdateIcon, so every remove
        // tap hands the remaining list to this activity instance.
        super(context, list, activity::updateIcon);
    }
}
