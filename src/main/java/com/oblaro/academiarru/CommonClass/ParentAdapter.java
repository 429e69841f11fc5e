package com.oblaro.academiarru.CommonClass;

import android.content.Context;

import java.util.ArrayList;

/** A drop-down list of Parent_Dto choices, each shown by its value. */
public class ParentAdapter extends DropDownAdapter<Parent_Dto> {
    public ParentAdapter(Context context, ArrayList<Parent_Dto> list) {
        super(context, list);
    }

    @Override
    protected String text(Parent_Dto item) {
        // Only the value is shown; the id is not displayed.
        return item.getValue();
    }
}
