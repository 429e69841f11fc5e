/*
 * Ties the voluntary-document rows to AddStudentTransferActivity and adds no behavior of its own.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.StudentTransfer.Adapters;

import android.content.Context;

import com.oblaro.academiarru.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter;
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.StudentTransfer.AddStudentTransferActivity;

import java.util.ArrayList;

/** The student transfer request's voluntary documents (see VoluntaryDocumentsAdapter). */
public class STTVoluntaryDocumentsAdapter extends VoluntaryDocumentsAdapter {
    public STTVoluntaryDocumentsAdapter(Context context, ArrayList<VoluntaryDocument_Dto> list, AddStudentTransferActivity activity) {
        // The bound reference activity::updateIcon becomes the base's UpdateIcon, so every remove
        // tap hands the list left over to this activity instance.
        super(context, list, activity::updateIcon);
    }
}
