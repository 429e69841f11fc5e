// Stand-in for Fast Android Networking (not served by the registry): only the members this app calls.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

/** Receives a response body parsed as a JSON object, on the main thread. */
public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError anError);
}
