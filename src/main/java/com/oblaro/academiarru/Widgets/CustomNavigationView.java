package com.oblaro.academiarru.Widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.navigation.NavigationView;

/**
 * The dashboard's side drawer: a NavigationView, declared in the layouts under the app's own name.
 */
public class CustomNavigationView extends NavigationView {

    /**
     * The constructor the layout inflater calls, the only one this class has.
     */
    public CustomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
