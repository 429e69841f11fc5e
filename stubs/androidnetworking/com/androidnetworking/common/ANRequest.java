// Stand-in for Fast Android Networking (not served by the registry): only the members this app calls.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One HTTP request over HttpURLConnection. The getAs... methods run it on a small background pool
 * and call the listener on the main looper; the execute... methods run it on the calling thread.
 * A status >= 400 gives an ANError with that status and the response text; no response at all
 * gives errorCode 0. When the system property academia.server.url is set (e.g.
 * "http://127.0.0.1:8123"), it replaces the scheme, host and port of every URL.
 */
public class ANRequest {
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "ANRequest");
        thread.setDaemon(true);
        return thread;
    });

    /** Writes a request body; files are read only when the request is sent. */
    private interface Body {
        void writeTo(OutputStream out) throws IOException;
    }

    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final String contentType;
    private final Body body;
    /** Where a download request saves the response; null for the other requests. */
    private File downloadTo;

    private ANRequest(String method, String url, Map<String, String> headers, String contentType,
            Body body) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.contentType = contentType;
        this.body = body;
    }

    public void getAsString(StringRequestListener listener) {
        EXECUTOR.execute(() -> {
            ANResponse<String> response = executeForString();
            onMainThread(() -> {
                if (response.isSuccess()) {
                    listener.onResponse(response.getResult());
                } else {
                    listener.onError(response.getError());
                }
            });
        });
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        EXECUTOR.execute(() -> {
            ANResponse<JSONObject> response = executeForJSONObject();
            onMainThread(() -> {
                if (response.isSuccess()) {
                    listener.onResponse(response.getResult());
                } else {
                    listener.onError(response.getError());
                }
            });
        });
    }

    public ANResponse<JSONObject> executeForJSONObject() {
        ANResponse<String> text = executeForString();
        if (!text.isSuccess()) {
            return new ANResponse<>(null, text.getError());
        }
        try {
            return new ANResponse<>(new JSONObject(text.getResult()), null);
        } catch (JSONException e) {
            return new ANResponse<>(null, new ANError(0, text.getResult(), "parseError", e));
        }
    }

    /** Saves the response of a download request to its file; the result is the file's path. */
    public ANResponse<String> executeForDownload() {
        try {
            HttpURLConnection connection = connect();
            try {
                int status = connection.getResponseCode();
                if (status >= 400) {
                    return httpError(status, connection);
                }
                downloadTo.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, downloadTo.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                return new ANResponse<>(downloadTo.getAbsolutePath(), null);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return connectionError(e);
        }
    }

    private ANResponse<String> executeForString() {
        try {
            HttpURLConnection connection = connect();
            try {
                int status = connection.getResponseCode();
                if (status >= 400) {
                    return httpError(status, connection);
                }
                return new ANResponse<>(read(connection.getInputStream()), null);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return connectionError(e);
        }
    }

    private HttpURLConnection connect() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(target(url)).openConnection();
        connection.setRequestMethod(method);
        headers.forEach(connection::setRequestProperty);
        if (body != null) {
            // The body's own type wins over a Content-Type header (the app sends
            // "application/json" with multipart uploads).
            connection.setRequestProperty("Content-Type", contentType);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                body.writeTo(out);
            }
        }
        return connection;
    }

    private static String target(String url) throws MalformedURLException {
        String server = System.getProperty("academia.server.url");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return server.replaceAll("/+$", "") + new URL(url).getFile();
    }

    private static <T> ANResponse<T> httpError(int status, HttpURLConnection connection)
            throws IOException {
        return new ANResponse<>(null,
                new ANError(status, read(connection.getErrorStream()), "httpError", null));
    }

    private static <T> ANResponse<T> connectionError(IOException e) {
        return new ANResponse<>(null, new ANError(0, null, "connectionError", e));
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String encode(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (text.length() > 0) {
                    text.append('&');
                }
                text.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return text.toString();
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class GetRequestBuilder {
        private final String url;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        /**
         * This stub ignores the priority, unlike Fast Android Networking, which stores it on the
         * request and uses it to order queued requests.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest("GET", url, new LinkedHashMap<>(), null, null);
        }
    }

    public static class PostRequestBuilder {
        private final String method;
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> query = new LinkedHashMap<>();
        private final Map<String, String> form = new LinkedHashMap<>();
        private String contentType;
        private Body body;

        public PostRequestBuilder(String url) {
            this("POST", url);
        }

        PostRequestBuilder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public PostRequestBuilder addQueryParameter(String key, String value) {
            query.put(key, value);
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject json) {
            byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
            contentType = "application/json";
            body = out -> out.write(bytes);
            return this;
        }

        public PostRequestBuilder addBodyParameter(Map<String, String> params) {
            form.putAll(params);
            contentType = "application/x-www-form-urlencoded";
            body = out -> out.write(encode(form).getBytes(StandardCharsets.UTF_8));
            return this;
        }

        /**
         * Ignored here, as in GetRequestBuilder, unlike the library, which keeps the priority for
         * scheduling.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            String fullUrl = query.isEmpty() ? url
                    : url + (url.contains("?") ? "&" : "?") + encode(query);
            return new ANRequest(method, fullUrl, headers, contentType, body);
        }
    }

    public static class PutRequestBuilder extends PostRequestBuilder {
        public PutRequestBuilder(String url) {
            super("PUT", url);
        }
    }

    public static class MultiPartBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, File> files = new LinkedHashMap<>();

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            params.put(key, value);
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            files.put(key, file);
            return this;
        }

        /**
         * Ignored here, as in the other builders, unlike the library, which keeps the priority for
         * scheduling.
         */
        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            String boundary = "ANRequest-" + UUID.randomUUID();
            Body body = out -> {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    out.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n"
                            + "\r\n" + param.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
                for (Map.Entry<String, File> file : files.entrySet()) {
                    String name = file.getValue().getName();
                    String type = URLConnection.guessContentTypeFromName(name);
                    out.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + file.getKey()
                            + "\"; filename=\"" + name + "\"\r\n"
                            + "Content-Type: " + (type != null ? type : "application/octet-stream")
                            + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    Files.copy(file.getValue().toPath(), out);
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            };
            return new ANRequest("POST", url, headers,
                    "multipart/form-data; boundary=" + boundary, body);
        }
    }

    public static class DownloadBuilder {
        private final String url;
        private final File file;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> query = new LinkedHashMap<>();

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.file = new File(dirPath, fileName);
        }

        public DownloadBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public DownloadBuilder addQueryParameter(Map<String, String> params) {
            query.putAll(params);
            return this;
        }

        public ANRequest build() {
            String fullUrl = query.isEmpty() ? url
                    : url + (url.contains("?") ? "&" : "?") + encode(query);
            ANRequest request = new ANRequest("GET", fullUrl, headers, null, null);
            request.downloadTo = file;
            return request;
        }
    }
}
