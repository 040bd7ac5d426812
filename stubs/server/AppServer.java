// Stand-in for the app's API and update server (the real one cannot be had); used by the tests and the README's start.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
    static final long EXPIRES_IN = 7200;
    static final int PAGE_SIZE = 10;

    private final File dataDir;
    private final String clientId, clientSecret;
    private final Gson gson = new Gson();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>(); // token -> issued (epoch s)
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final List<Map<String, String>> records = new ArrayList<>();
    private HttpServer http;

    public AppServer(File dataDir, String clientId, String clientSecret) {
        this.dataDir = dataDir;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public AppServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public List<Map<String, String>> feedbacks() {
        synchronized (feedbacks) { return new ArrayList<>(feedbacks); }
    }

    public List<Map<String, String>> records() {
        synchronized (records) { return new ArrayList<>(records); }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            if (method.equals("POST") && path.equals("/oauth/token.json")) token(ex);
            else if (path.startsWith("/api/") && !authorized(ex)) json(ex, 401, Map.of("error", "invalid_token"));
            else if (method.equals("POST") && path.equals("/api/feedbacks.json")) feedback(ex);
            else if (method.equals("POST") && path.equals("/api/records.json")) upload(ex);
            else if (method.equals("GET") && path.equals("/api/records.json")) list(ex);
            else if (method.equals("GET") && !path.startsWith("/api/")) file(ex, path);
            else json(ex, 404, Map.of("error", "not_found"));
        } catch (RuntimeException e) {
            json(ex, 400, Map.of("error", "bad_request"));
        } finally {
            ex.close();
        }
    }

    private void token(HttpExchange ex) throws IOException {
        JsonObject o = gson.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        if (o == null || !"client_credentials".equals(str(o, "grant_type"))
                || !clientId.equals(str(o, "client_id")) || !clientSecret.equals(str(o, "client_secret"))) {
            json(ex, 401, Map.of("error", "invalid_client"));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis() / 1000;
        tokens.put(token, now);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("access_token", token);
        out.put("token_type", "bearer");
        out.put("expires_in", EXPIRES_IN);
        out.put("created_at", now);
        json(ex, 200, out);
    }

    private boolean authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return false;
        Long issued = tokens.get(auth.substring(7).trim());
        return issued != null && System.currentTimeMillis() / 1000 - issued < EXPIRES_IN;
    }

    private void feedback(HttpExchange ex) throws IOException {
        JsonObject o = gson.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        Map<String, String> fb = new LinkedHashMap<>();
        for (String k : new String[] {"device_uuid", "answer_1", "answer_2", "answer_3"}) fb.put(k, str(o, k));
        synchronized (feedbacks) { feedbacks.add(fb); }
        System.out.println("feedback stored: " + fb);
        json(ex, 201, Map.of("success", true));
    }

    private void upload(HttpExchange ex) throws IOException {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!m.find()) { json(ex, 422, Map.of("success", false)); return; }
        Map<String, String> fields = new HashMap<>();
        byte[] image = null;
        String imageName = null;
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, nextDelim, start);
            if (headEnd < 0 || end < 0 || headEnd > end) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher fname = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (name.group(1).equals("image") && fname.find()) { image = content; imageName = fname.group(1); }
                else fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
        if (image == null || fields.get("result") == null) { json(ex, 422, Map.of("success", false)); return; }
        String ext = imageName.contains(".") ? imageName.substring(imageName.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "") : "";
        Map<String, String> rec = new LinkedHashMap<>();
        synchronized (records) {
            String id = String.valueOf(records.size() + 1);
            String file = id + "." + (ext.isEmpty() ? "png" : ext);
            File dir = new File(dataDir, "records");
            dir.mkdirs();
            Files.write(new File(dir, file).toPath(), image);
            rec.put("id", id);
            rec.put("device_uuid", fields.get("device_uuid"));
            rec.put("result", fields.get("result"));
            rec.put("interpretation_time", fields.get("interpretation_time"));
            rec.put("image", file);
            records.add(rec);
        }
        System.out.println("record stored: " + rec);
        json(ex, 201, Map.of("success", true));
    }

    private void list(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        int page;
        try { page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1"))); } catch (NumberFormatException e) { page = 1; }
        String result = q.get("result"), begin = q.get("begin"), end = q.get("end");
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> r : records()) {
            String t = r.get("interpretation_time") == null ? "" : r.get("interpretation_time");
            if (result != null && !result.equals(r.get("result"))) continue;
            if (begin != null && t.compareTo(begin) < 0) continue;
            if (end != null && t.compareTo(end) > 0) continue;
            hits.add(r);
        }
        int from = Math.min(hits.size(), (page - 1) * PAGE_SIZE);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", true);
        out.put("page", page);
        out.put("total", hits.size());
        out.put("records", hits.subList(from, Math.min(hits.size(), from + PAGE_SIZE)));
        json(ex, 200, out);
    }

    private void file(HttpExchange ex, String path) throws IOException {
        File f = new File(dataDir, path.substring(1));
        if (path.contains("..") || !f.isFile()) { json(ex, 404, Map.of("error", "not_found")); return; }
        byte[] data = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    private void json(HttpExchange ex, int status, Object body) throws IOException {
        byte[] data = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "server-data");
        new AppServer(dir, args.length > 2 ? args[2] : "scanner-client", args.length > 3 ? args[3] : "scanner-secret").start(port);
        System.out.println("AppServer listening on http://127.0.0.1:" + port + "/ serving " + dir.getAbsolutePath());
    }
}
