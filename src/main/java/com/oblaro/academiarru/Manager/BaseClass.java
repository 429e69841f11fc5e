package com.oblaro.academiarru.Manager;

import android.content.Context;

/**
 * Base of the non-UI managers: keeps the context they work in.
 */
public class BaseClass {
    /**
     * Held for the manager's lifetime, exactly as the caller passed it.
     */
    protected Context context;

    public BaseClass(Context context) {
        this.context = context;
    }
}
