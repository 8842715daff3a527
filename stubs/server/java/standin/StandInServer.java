/*
 * Stand-in for the app's backend (the .jsp endpoints under Constant.SERVER_DOMAIN), for running
 * and testing the app on this machine. It is not the real server: a small HTTP server on
 * 127.0.0.1 that loads its records from data/seed.json, keeps them in memory while it runs and
 * computes every reply from them and from the request.
 *
 * Each area adds its endpoints in a class of its own (CoreApi, ...) through on(page, endpoint),
 * and its drawer counters through counter(key, function).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One endpoint: returns a JSONObject, a String or the bytes of a file (null: 404). */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** A drawer counter of reminder.jsp, computed for the asking user. */
    public interface Counter {
        int count(JSONObject user);
    }

    /** What a request asks: its page, its parameters, its body and the user it is made for. */
    public static class Request {
        public final String page;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> rawParams = new HashMap<>();
        public byte[] body = new byte[0];
        public JSONObject user;
        /** The user of the session cookie, whatever uid names (null without a session). */
        public JSONObject sessionUser;
        String newSession;

        Request(String page, String query) {
            this.page = page;
            if (query == null) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                rawParams.put(name, value);
                params.put(name, decode(value));
            }
        }

        /** The decoded parameter, "" when absent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** The parameter as sent, undecoded, "" when absent. */
        public String raw(String name) {
            String value = rawParams.get(name);
            return value == null ? "" : value;
        }

        /** The form fields of a POST body. */
        public Map<String, String> form() {
            return new Request(page, new String(body, StandardCharsets.UTF_8)).params;
        }

        /** The asking user's MA_CAN_BO. */
        public String userId() {
            return user == null ? "" : user.optString("MA_CAN_BO");
        }
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static StandInServer shared;

    private final File home;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Counter> counters = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private HttpServer http;
    private JSONObject data;

    public StandInServer(File home) throws Exception {
        this.home = home;
        reset();
        new CoreApi(this);
        new TTDHWorkApi(this);
        new ChiDaoApi(this);
        new LichApi(this);
        new HopApi(this);
        new TinBaiApi(this);
        new TinNhanApi(this);
        new VanBanDenApi(this);
        new VanBanDiApi(this);
        new VanBanNoiBoApi(this);
        new KySoApi(this);
    }

    /**
     * The stand-in that runs and tests share in one JVM: started on a free port the first time,
     * with the settings vasc.server, vasc.portal and vasc.kyso pointed at it.
     */
    public static synchronized StandInServer shared() throws Exception {
        if (shared == null) {
            shared = new StandInServer(new File(System.getProperty("standin.home", "stubs/server")));
            shared.start(0);
            System.setProperty("vasc.server", shared.url());
            System.setProperty("vasc.portal", shared.url() + "api/");
            System.setProperty("vasc.kyso", shared.url() + "Ajax/FileCAMobileHandler.ashx");
        }
        return shared;
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Reloads the seed records and forgets sessions and uploads. */
    public synchronized void reset() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(new File(home, "data/seed.json").toPath()), StandardCharsets.UTF_8));
        data.put("uploads", new JSONObject());
        sessions.clear();
    }

    public void on(String page, Endpoint endpoint) {
        endpoints.put(page, endpoint);
    }

    public void counter(String key, Counter counter) {
        counters.put(key, counter);
    }

    Map<String, Counter> counters() {
        return counters;
    }

    /** The records: one JSONArray or JSONObject per key of seed.json. */
    public JSONObject data() {
        return data;
    }

    public JSONArray list(String key) {
        return data.optJSONArray(key);
    }

    /** The first record of list key whose field holds value, or null. */
    public JSONObject find(String key, String field, String value) {
        JSONArray rows = list(key);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (value.equals(row.optString(field))) return row;
        }
        return null;
    }

    /** One more than the largest numeric field of list key. */
    public int nextId(String key, String field) {
        int max = 0;
        JSONArray rows = list(key);
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, rows.optJSONObject(i).optInt(field));
        }
        return max + 1;
    }

    public JSONObject user(String id) {
        return find("canBo", "MA_CAN_BO", id);
    }

    /** The staff member's full name, "" for an unknown id. */
    public String name(String id) {
        JSONObject person = user(id);
        return person == null ? "" : person.optString("HO_TEN");
    }

    /** Whether the staff member's account is active (not locked). */
    public static boolean active(JSONObject person) {
        return "1".equals(person.optString("TRANG_THAI"));
    }

    public File file(String name) {
        File file = new File(home, "files/" + name);
        return name.isEmpty() || name.contains("/") || name.contains("\\") || !file.isFile() ? null : file;
    }

    /** Starts a session for the user: its cookie goes with the reply, and later requests are the user's. */
    void startSession(Request request, JSONObject user) {
        request.newSession = UUID.randomUUID().toString();
        sessions.put(request.newSession, user.optString("MA_CAN_BO"));
        request.user = user;
    }

    /** {"Sections":{name:{"Table":table}}} */
    public static JSONObject table(String name, Object table) throws Exception {
        return new JSONObject().put("Sections", new JSONObject().put(name, new JSONObject().put("Table", table)));
    }

    /** {"Sections":text}: "OK" for a write that succeeded, else what went wrong. */
    public static JSONObject sections(String text) throws Exception {
        return new JSONObject().put("Sections", text);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        String type = "application/json; charset=utf-8";
        String newSession = null;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Request request = new Request(path.substring(path.lastIndexOf('/') + 1), exchange.getRequestURI().getRawQuery());
            request.body = readAll(exchange.getRequestBody());
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            Object result;
            synchronized (this) {
                // A request that names its user (uid) is that user's; any other is the session's.
                request.user = user(request.param("uid"));
                if (cookie != null) {
                    for (String part : cookie.split(";")) {
                        String[] kv = part.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals("SID") && sessions.containsKey(kv[1])) {
                            request.sessionUser = user(sessions.get(kv[1]));
                        }
                    }
                }
                if (request.user == null) request.user = request.sessionUser;
                Endpoint endpoint = endpoints.get(request.page);
                result = endpoint == null ? null : endpoint.handle(request);
                newSession = request.newSession;
            }
            if (result instanceof byte[]) {
                reply = (byte[]) result;
                type = "application/octet-stream";
            } else if (result instanceof File) {
                reply = Files.readAllBytes(((File) result).toPath());
                type = "application/octet-stream";
            } else if (result != null) {
                reply = result.toString().getBytes(StandardCharsets.UTF_8);
                if (result instanceof String && ((String) result).startsWith("<")) type = "text/xml; charset=utf-8";
            } else {
                status = 404;
                reply = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        if (newSession != null) exchange.getResponseHeaders().add("Set-Cookie", "SID=" + newSession + "; Path=/");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Starts the stand-in by hand: the port is the first argument, 8080 when none is given. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(System.getProperty("standin.home", "stubs/server")));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend on " + server.url() + " (vasc.server=" + server.url() + ")");
    }
}
