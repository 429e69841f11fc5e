/*
 * Subclass of the shared DropDownAdapter typed to FromToCourse_Dto; it supplies only the text
 * hook.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.CourseTransfer.Adapters;

import android.content.Context;

import com.oblaro.academiarru.CommonClass.DropDownAdapter;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.CourseTransfer.Models.FromToCourse_Dto;

import java.util.ArrayList;

/** A drop-down list of courses, each shown by its name. */
public class FromToCourseAdapter extends DropDownAdapter<FromToCourse_Dto> {
    public FromToCourseAdapter(Context context, ArrayList<FromToCourse_Dto> list) {
        super(context, list);
    }

    /**
     * Returns the value field alone, so code and id never reach the text, and two courses with
     * equal values read the same.
     */
    @Override
    protected String text(FromToCourse_Dto item) {
        return item.getValue();
    }
}
