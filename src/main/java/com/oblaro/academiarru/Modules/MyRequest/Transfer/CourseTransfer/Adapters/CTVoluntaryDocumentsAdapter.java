/*
 * Ties the voluntary-document rows to AddCourseTransferActivity and adds no behavior of its own.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.CourseTransfer.Adapters;

import android.content.Context;

import com.oblaro.academiarru.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter;
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.CourseTransfer.AddCourseTransferActivity;

import java.util.ArrayList;

/** The course transfer request's voluntary documents (see VoluntaryDocumentsAdapter). */
public class CTVoluntaryDocumentsAdapter extends VoluntaryDocumentsAdapter {
    public CTVoluntaryDocumentsAdapter(Context context, ArrayList<VoluntaryDocument_Dto> list, AddCourseTransferActivity activity) {
        // The bound reference activity::updateIcon becomes the base's UpdateIcon, so each remove
        // tap reports the remaining list to this activity instance.
        super(context, list, activity::updateIcon);
    }
}
