package com.oblaro.academiarru.Modules.MyRequest.Main.Adapters;

import android.content.Context;

import java.util.ArrayList;

/** The sub-categories of a category in the raise-request dialog ("Leave" under Other), one a row. */
public class MyRequestSubCategoryAdapter extends MyRequestCategoryAdapter {
    /**
     * Adds nothing to MyRequestCategoryAdapter, so sub-category strings get the same rows and
     * layout as the categories.
     */
    public MyRequestSubCategoryAdapter(Context context, ArrayList<String> list) {
        super(context, list);
    }
}
