package com.oblaro.academiarru.Interfaces;

import java.util.HashMap;

/**
 * Receives the result of a server call: "callFor" (null when the call failed), "returnResponse"
 * (the raw response text) and "returnResult" (the outcome of a login call).
 */
public interface AsyncTaskCompleteListener {
    /**
     * Check "callFor" for null before reading the other entries.
     */
    void onTaskComplete(HashMap<String, String> result);
}
