// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// HTTP front on com.sun.net.httpserver: POST /rest/mobile/<callFor> with a form body (and, except
// for the open calls, "Authorization: bearer <token>"), answered by the Call registered under that
// name; GET /rest/mobile/<callFor> for the download calls; the other /rest/<path> calls (JSON,
// form or multipart bodies); the open calls of other services at their own paths (AssistantCalls);
// GET /buildInfo.xml. Every answer is computed from the live data and the request.
package server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

public class AcademiaServer {
    private static final String CALL_PREFIX = "/rest/mobile/";
    private static final String REST_PREFIX = "/rest/";

    private final Store store;
    private final Map<String, Call> calls = new HashMap<>();
    /** Calls answered without a token. */
    private final Set<String> openCalls = new HashSet<>();
    /** The calls under /rest/ other than /rest/mobile/, by the path after /rest/; they need a token. */
    private final Map<String, Call> restCalls = new HashMap<>();
    /** The calls answered with a document (GET /rest/mobile/<callFor>). */
    private final Map<String, FileCall> downloads = new HashMap<>();
    /** Where the documents the server holds are kept. */
    final File filesDir;
    private HttpServer http;

    public AcademiaServer(File dataFile) {
        try {
            store = new Store(Store.load(dataFile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        LoginCalls.register(this, store);
        DashboardCalls.register(this, store);
        TimetableCalls.register(this, store);
        AttendanceCalls.register(this, store);
        AssignmentCalls.register(this, store);
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        DocumentCalls.register(this, store);
        DriveCalls.register(this, store);
        GroupCalls.register(this, store);
        AssistantCalls.register(this, store);
        ExamCalls.register(this, store);
        RequestCalls.register(this, store);
        WithdrawalCalls.register(this, store);
        ProfileCalls.register(this, store);
        DisciplineCalls.register(this, store);
        LeaveCalls.register(this, store);
        TransferCalls.register(this, store);
        ProgramTransferCalls.register(this, store);
        SchoolLeavingCalls.register(this, store);
        StudentTransferCalls.register(this, store);
        ServicesCalls.register(this, store);
    }

    /** A download call: the bytes of the document to send, or a CallError. */
    interface FileCall {
        byte[] document(Request request) throws Exception;
    }

    /** Registers a call that needs no token. */
    void open(String callFor, Call call) {
        calls.put(callFor, call);
        openCalls.add(callFor);
    }

    /** Registers a call that needs a valid token; it gets the token's session in Request.session. */
    void secured(String callFor, Call call) {
        calls.put(callFor, call);
    }

    /** Registers a call under /rest/<path> (any method), which needs a valid token. */
    void rest(String path, Call call) {
        restCalls.put(path, call);
    }

    /** Registers a download call: GET /rest/mobile/<callFor>, answered with the file. */
    void download(String callFor, FileCall call) {
        downloads.put(callFor, call);
    }

    /** Starts listening on 127.0.0.1:port (0 = a free port) and returns the port. */
    public synchronized int start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The live data: what the calls answer from and store into. */
    public JSONObject data() {
        return store.data;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals("/buildInfo.xml") && method.equals("GET")) {
                send(exchange, 200, "application/xml; charset=UTF-8", buildInfo());
            } else if (path.startsWith(CALL_PREFIX) && method.equals("GET")
                    && downloads.containsKey(path.substring(CALL_PREFIX.length()))) {
                download(path.substring(CALL_PREFIX.length()), exchange);
            } else if (path.startsWith(REST_PREFIX) || openCalls.contains(path)) {
                boolean mobile = path.startsWith(CALL_PREFIX) || openCalls.contains(path);
                String callFor = path.startsWith(CALL_PREFIX) ? path.substring(CALL_PREFIX.length())
                        : mobile ? path : path.substring(REST_PREFIX.length());
                String answer;
                int status = 200;
                try {
                    if (mobile && !method.equals("POST")) {
                        throw new CallError(405, "method_not_allowed");
                    }
                    Call call = (mobile ? calls : restCalls).get(callFor);
                    if (call == null) {
                        throw new CallError(404, "unknown_call");
                    }
                    synchronized (store) {
                        answer = call.answer(request(callFor, exchange, mobile && openCalls.contains(callFor))).toString();
                    }
                } catch (CallError e) {
                    status = e.status;
                    answer = e.text();
                }
                send(exchange, status, "application/json; charset=UTF-8", answer);
            } else {
                send(exchange, 404, "application/json; charset=UTF-8", "{\"error\":\"not_found\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=UTF-8", "{\"error\":\"server_error\"}");
        } finally {
            exchange.close();
        }
    }

    /** Sends the document a download call names, or the refusal as JSON. */
    private void download(String callFor, HttpExchange exchange) throws Exception {
        byte[] bytes;
        try {
            synchronized (store) {
                bytes = downloads.get(callFor).document(request(callFor, exchange, false));
            }
        } catch (CallError e) {
            send(exchange, e.status, "application/json; charset=UTF-8", e.body().toString());
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Reads a call's parameters (query, form or multipart body) and, unless it is open, its session:
     * the token comes in the Authorization header or as an access_token parameter. Call with the
     * store locked.
     */
    private Request request(String callFor, HttpExchange exchange, boolean open) throws Exception {
        Map<String, String> params = Request.newParams();
        Map<String, Request.Upload> files = new LinkedHashMap<>();
        Request.parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
            Request.parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (contentType.startsWith("multipart/form-data")) {
            String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
            Request.parseMultipart(body, boundary, params, files);
        }
        JSONObject session = null;
        if (!open) {
            session = store.sessionOf(exchange.getRequestHeaders().getFirst("Authorization"));
            if (session == null && params.containsKey("access_token")) {
                session = store.sessionOf("bearer " + params.get("access_token"));
            }
            if (session == null) {
                throw new CallError(401, "invalid_token");
            }
        }
        return new Request(callFor, exchange.getRequestMethod(), params, new String(body, StandardCharsets.UTF_8),
                files, session);
    }

    private String buildInfo() {
        JSONObject instance = store.data.optJSONObject("instance");
        String name = instance == null ? "" : instance.optString("buildName");
        String version = instance == null ? "" : instance.optString("buildVersion");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<buildInfo><buildName>" + xml(name)
                + "</buildName><buildVersion>" + xml(version) + "</buildVersion></buildInfo>\n";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** java server.AcademiaServer [data.json] [port]: runs until stopped; prints the URL. */
    public static void main(String[] args) {
        File dataFile = new File(args.length > 0 ? args[0] : "stubs/server/data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        AcademiaServer server = new AcademiaServer(dataFile);
        server.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("AcademiaServer " + server.url());
    }
}
