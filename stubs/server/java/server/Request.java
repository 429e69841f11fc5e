// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// What a call gets: its name, the parameters (query and form body), the raw body and, for calls that
// need a token, the session the token belongs to.
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

final class Request {
    final String callFor;
    final Map<String, String> params;
    final String body;
    /** The token's session (see Store.newSession); null for calls that need no token. */
    final JSONObject session;

    Request(String callFor, Map<String, String> params, String body, JSONObject session) {
        this.callFor = callFor;
        this.params = params;
        this.body = body;
        this.session = session;
    }

    /** The parameter, or null when it was not sent. */
    String param(String name) {
        return params.get(name);
    }

    String param(String name, String fallback) {
        String value = params.get(name);
        return value == null ? fallback : value;
    }

    /** The parameter; a missing or blank one refuses the call with 400 invalid_request. */
    String required(String name) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new CallError(400, "invalid_request");
        }
        return value;
    }

    /** The parameter as a number; a missing, blank or non-numeric one refuses the call with 400 invalid_request. */
    long longParam(String name) {
        try {
            return Long.parseLong(required(name).trim());
        } catch (NumberFormatException e) {
            throw new CallError(400, "invalid_request");
        }
    }

    int intParam(String name, int fallback) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new CallError(400, "invalid_request");
        }
    }

    /** Parses "a=1&b=x%20y" (a query string or an application/x-www-form-urlencoded body) into map. */
    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> newParams() {
        return new LinkedHashMap<>();
    }
}
