/*
 * Ties the voluntary-document rows to AddWithdrawCourseActivity and adds no behavior of its own.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.WithdrawCourse.Adapters;

import android.content.Context;

import com.oblaro.academiarru.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter;
import com.oblaro.academiarru.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.WithdrawCourse.AddWithdrawCourseActivity;

import java.util.ArrayList;

/** The withdraw from course request's voluntary documents (see VoluntaryDocumentsAdapter). */
public class WCVoluntaryDocumentsAdapter extends VoluntaryDocumentsAdapter {
    public WCVoluntaryDocumentsAdapter(Context context, ArrayList<VoluntaryDocument_Dto> list, AddWithdrawCourseActivity activity) {
        // The bound reference activity::updateIcon becomes the base's UpdateIcon, so each remove
        // tap reports the remaining list to this activity instance.
        super(context, list, activity::updateIcon);
    }
}
