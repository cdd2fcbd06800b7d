// Stand-in for the app's backend server, for local runs and tests.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<String, String> METHODS = Map.of(
            "/auth/login", "POST", "/auth/modify-password", "PUT", "/user/list", "GET",
            "/project/list", "GET", "/turbine/list", "GET", "/image/upload", "POST",
            "/audio/upload", "POST", "/video/upload", "POST");

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonArray users;
    private final JsonArray projects;
    private final JsonArray turbines;
    private final File uploadDir;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger uploadCount = new AtomicInteger();

    private BackendServer(int port, File dataFile, File uploadDir) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        JsonObject data = new JsonParser().parse(text).getAsJsonObject();
        users = data.getAsJsonArray("users");
        projects = data.getAsJsonArray("projects");
        turbines = data.getAsJsonArray("turbines");
        this.uploadDir = uploadDir;
        executor = Executors.newCachedThreadPool();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on localhost; port 0 picks a free port. Loads users/projects/turbines fresh from dataFile (changes stay in memory). Uploads are stored under uploadDir. */
    public static BackendServer start(int port, File dataFile, File uploadDir) throws IOException {
        return new BackendServer(port, dataFile, uploadDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Settings by system property: backend.port (default 8080), backend.data (default stubs/backend/data.json), backend.uploads (default target/uploads). Prints the base URL, then serves until killed. */
    public static void main(String[] args) throws Exception {
        BackendServer s = start(Integer.parseInt(System.getProperty("backend.port", "8080")),
                new File(System.getProperty("backend.data", "stubs/backend/data.json")),
                new File(System.getProperty("backend.uploads", "target/uploads")));
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        int status = 200;
        JsonObject reply;
        try {
            String allowed = METHODS.get(path);
            if (allowed == null) {
                status = 404;
                reply = result(404, "接口不存在");
            } else if (!allowed.equals(method)) {
                status = 405;
                reply = result(405, "请求方法不允许");
                ex.getResponseHeaders().set("Allow", allowed);
            } else if (path.endsWith("/upload")) {
                reply = upload(ex, path.substring(1, path.indexOf('/', 1)));
            } else if (method.equals("GET")) {
                reply = query(path, params(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders().getFirst("Authorization"));
            } else {
                JsonElement body = parseJson(ex.getRequestBody());
                reply = body == null ? null : path.equals("/auth/login") ? login(body.getAsJsonObject()) : modifyPassword(body.getAsJsonObject());
            }
            if (reply == null) {
                status = 400;
                reply = result(400, path.endsWith("/upload") ? "缺少文件" : "请求格式错误");
            }
        } catch (Exception e) {
            status = 500;
            reply = result(500, "服务器错误: " + e.getMessage());
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        System.out.println(method + " " + path + " -> " + status + " code=" + reply.get("code"));
    }

    private synchronized JsonObject login(JsonObject body) {
        String account = str(body, "username");
        JsonObject user = findUser(account);
        String password = user == null ? null : decrypt(account, str(body, "password"));
        if (password == null || !password.equals(str(user, "password"))) return result(500, "用户名或密码错误");
        if (user.has("mustChange") && user.get("mustChange").getAsBoolean()) return result(500200, "首次登录请修改密码");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        JsonObject data = new JsonObject();
        data.addProperty("isLogin", true);
        data.addProperty("loginId", account);
        data.addProperty("tokenName", "Authorization");
        data.addProperty("tokenValue", token);
        data.addProperty("tokenTimeout", 2592000);
        JsonObject r = result(200, "登录成功");
        r.add("data", data);
        return r;
    }

    private synchronized JsonObject modifyPassword(JsonObject body) {
        String account = str(body, "account");
        JsonObject user = findUser(account);
        if (user == null) return result(500, "用户不存在");
        String old = decrypt(account, str(body, "oldPassword"));
        if (old == null || !old.equals(str(user, "password"))) return result(500, "原密码错误");
        String fresh = decrypt(account, str(body, "newPassword"));
        if (fresh == null || fresh.isEmpty()) return result(500, "新密码无效");
        user.addProperty("password", fresh);
        user.addProperty("mustChange", false);
        return result(200, "修改成功");
    }

    private JsonObject query(String path, Map<String, String> params, String auth) {
        JsonObject r = result(200, "查询成功");
        JsonArray rows = new JsonArray();
        if (path.equals("/user/list")) {
            String token = auth == null ? null : auth.startsWith("Bearer ") ? auth.substring(7).trim() : auth.trim();
            if (token == null || !tokens.containsKey(token)) {
                r = result(401, "未登录");
            } else {
                String account = params.get("account");
                synchronized (this) {
                    for (JsonElement e : users) {
                        JsonObject u = e.getAsJsonObject();
                        if (account == null || !account.equals(str(u, "account"))) continue;
                        JsonObject row = new JsonObject();
                        for (String k : List.of("account", "name", "deptName", "mobile", "userCode", "userId")) row.add(k, u.get(k));
                        rows.add(row);
                    }
                }
            }
            r.remove("data");
            r.add("rows", rows);
            r.addProperty("total", rows.size());
        } else if (path.equals("/project/list")) {
            r.add("data", projects);
        } else {
            String projectId = params.get("projectId");
            if (projectId == null || projectId.isEmpty()) return result(400, "缺少projectId");
            for (JsonElement e : turbines) {
                if (projectId.equals(str(e.getAsJsonObject(), "projectId"))) rows.add(e);
            }
            r.add("data", rows);
        }
        return r;
    }

    /** Stores the "file" part under uploadDir/kind plus a .json of the text fields; null when there is no file. */
    private JsonObject upload(HttpExchange ex, String kind) throws IOException {
        String boundary = Multipart.boundary(ex.getRequestHeaders().getFirst("Content-Type"));
        if (boundary == null) return null;
        JsonObject fields = new JsonObject();
        Multipart.Part file = null;
        for (Multipart.Part p : Multipart.parse(ex.getRequestBody().readAllBytes(), boundary)) {
            if (p.name.equals("file")) file = p;
            else if (p.filename == null) fields.addProperty(p.name, new String(p.body, StandardCharsets.UTF_8));
        }
        if (file == null) return null;
        String original = file.filename == null ? "" : file.filename;
        fields.addProperty("originalName", original);
        String base = original.substring(Math.max(original.lastIndexOf('/'), original.lastIndexOf('\\')) + 1);
        base = base.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = System.currentTimeMillis() + "_" + uploadCount.incrementAndGet() + "_" + (base.isEmpty() ? "file" : base);
        String folder = kind.equals("image") ? "images" : kind.equals("audio") ? "audio" : "videos";
        File dir = new File(uploadDir, folder);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), file.body);
        Files.write(new File(dir, name + ".json").toPath(), GSON.toJson(fields).getBytes(StandardCharsets.UTF_8));
        JsonObject data = new JsonObject();
        data.addProperty("path", folder + "/" + name);
        JsonObject r = result(200, "上传成功");
        r.add("data", data);
        return r;
    }

    private JsonObject findUser(String account) {
        if (account == null) return null;
        for (JsonElement e : users) {
            if (account.equals(str(e.getAsJsonObject(), "account"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** AES/ECB/PKCS5 with key = chars [8,24) of hex MD5(account); null when it cannot be decrypted. */
    static String decrypt(String account, String cipherText) {
        if (account == null || cipherText == null) return null;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(account.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex.substring(8, 24).getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonElement parseJson(InputStream in) throws IOException {
        try {
            JsonElement e = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return e.isJsonObject() ? e : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) return map;
        for (String pair : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static JsonObject result(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("data", JsonNull.INSTANCE);
        return r;
    }
}
