// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// A refused call: the HTTP status and the JSON body {"error": ..., "message": ...} sent instead of an answer.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CallError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int status;
    final String error;
    /** Words for the user, or null. */
    final String message;
    /** Sent as [{"key": message}] (see keyed). */
    private boolean keyed;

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

    /** A refusal sent as [{"key": message}], the error body the request forms read their message from. */
    static CallError keyed(int status, String error, String message) {
        CallError e = new CallError(status, error, message);
        e.keyed = true;
        return e;
    }

    /** The text sent: body(), or [{"key": message}] for a keyed refusal. */
    String text() throws JSONException {
        return keyed ? new JSONArray().put(new JSONObject().put("key", message)).toString() : body().toString();
    }
}
