// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// A refused call: the HTTP status and the JSON body {"error": ..., "message": ...} sent instead of an answer.
package server;

import org.json.JSONException;
import org.json.JSONObject;

final class CallError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int status;
    final String error;
    /** Words for the user, or null. */
    final String message;

    CallError(int status, String error) {
        this(status, error, null);
    }

    CallError(int status, String error, String message) {
        super(status + " " + error);
        this.status = status;
        this.error = error;
        this.message = message;
    }

    JSONObject body() throws JSONException {
        return new JSONObject().put("error", error).putOpt("message", message);
    }
}
