// Stand-in for Fast Android Networking (not served by the registry): only the members this app calls.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

/** Entry point: one builder per HTTP method, as the app uses them. */
public final class AndroidNetworking {
    private AndroidNetworking() {
    }

    /** Nothing to set up: every request opens its own connection. */
    public static void initialize(Context context) {
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.PutRequestBuilder put(String url) {
        return new ANRequest.PutRequestBuilder(url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
