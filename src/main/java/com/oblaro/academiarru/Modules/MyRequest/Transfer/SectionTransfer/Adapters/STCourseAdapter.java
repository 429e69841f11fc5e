package com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer.Adapters;

import android.content.Context;

import com.oblaro.academiarru.CommonClass.DropDownAdapter;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer.Models.CourseSection_Dto;

import java.util.ArrayList;

/** A drop-down list of the courses of a batch, each shown by its code. */
public class STCourseAdapter extends DropDownAdapter<CourseSection_Dto> {
    public STCourseAdapter(Context context, ArrayList<CourseSection_Dto> list) {
        super(context, list);
    }

    /**
     * Shown by code, not by name, unlike FromToCourseAdapter, which shows the course's name.
     */
    @Override
    protected String text(CourseSection_Dto item) {
        return item.getCode();
    }
}
