// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// What a call gets: its name, the HTTP method, the parameters (query, form or multipart body), the
// raw body, the uploaded files and, for calls that need a token, the session the token belongs to.
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

final class Request {
    final String callFor;
    final String method;
    final Map<String, String> params;
    final String body;
    /** The files of a multipart body, by part name. */
    final Map<String, Upload> files;
    /** The token's session (see Store.newSession); null for calls that need no token. */
    final JSONObject session;

    /** One uploaded file: the name it was sent under and its bytes. */
    static final class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    Request(String callFor, String method, Map<String, String> params, String body, Map<String, Upload> files,
            JSONObject session) {
        this.callFor = callFor;
        this.method = method;
        this.params = params;
        this.body = body;
        this.files = files;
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

    /** Parses a multipart/form-data body: text parts into params, file parts into files. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Upload> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                return;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (fileName.find()) {
                    files.put(name.group(1), new Upload(fileName.group(1), content));
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    static Map<String, String> newParams() {
        return new LinkedHashMap<>();
    }
}
