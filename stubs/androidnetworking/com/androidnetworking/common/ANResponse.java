// Stand-in for Fast Android Networking (not served by the registry): only the members this app calls.
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;

/** Outcome of a synchronous request: a result, or the error that replaced it. */
public class ANResponse<T> {
    private final T result;
    private final ANError error;

    ANResponse(T result, ANError error) {
        this.result = result;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getResult() {
        return result;
    }

    public ANError getError() {
        return error;
    }
}
