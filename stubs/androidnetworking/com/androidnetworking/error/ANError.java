// Stand-in for Fast Android Networking (not served by the registry): only the members this app calls.
package com.androidnetworking.error;

/**
 * A failed request. errorCode is the HTTP status (0 when no response arrived); errorBody is the
 * response text. The message names the kind of failure ("connectionError", "httpError",
 * "parseError").
 */
public class ANError extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;
    private final String errorBody;

    public ANError(int errorCode, String errorBody, String errorDetail, Throwable cause) {
        super(errorDetail, cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
