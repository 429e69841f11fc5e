// Stand-in for Fast Android Networking (not served by the registry): only the members this app calls.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/** Receives a response body as text, on the main thread. */
public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
