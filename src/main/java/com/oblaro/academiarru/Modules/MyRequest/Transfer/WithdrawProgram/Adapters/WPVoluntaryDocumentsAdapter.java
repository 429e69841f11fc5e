/*
 * Ties the voluntary-document rows to AddWithdrawProgramActivity and adds no behavior of its own.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.WithdrawProgram.Adapters;

import android.content.Context;

import com.oblaro.academiarru.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter;
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.WithdrawProgram.AddWithdrawProgramActivity;

import java.util.ArrayList;

/** The withdraw from program request's voluntary documents (see VoluntaryDocumentsAdapter). */
public class WPVoluntaryDocumentsAdapter extends VoluntaryDocumentsAdapter {
    public WPVoluntaryDocumentsAdapter(Context context, ArrayList<VoluntaryDocument_Dto> list, AddWithdrawProgramActivity activity) {
        // The bound reference activity::updateIcon becomes the base's UpdateIcon, so every remove
        // tap hands the list left over to this activity instance.
        super(context, list, activity::updateIcon);
    }
}
