/*
 * Stand-in for the fund-centre API server the app talks to (HttpDAO:
 * https://www.fund-center.example/api/icbc/<path>, and the login captcha image at
 * https://gjj.example/api/icbc/register/register008). Not the real server: a small replacement
 * written from the app's calls, run as its own process on this machine over HTTPS.
 *
 * Start: java -Djava.awt.headless=true -cp target/classes:<gson jar> fundcenter.FundCenterServer
 *        [stubs/fundcenter/server.properties]   (scripts/fundcenter.sh does this)
 *
 * Envelope: POST body {"data": E(JSON {"header": {"userId", "token"}, "body": params})},
 * reply {"data": E(JSON {"header": {"resultCode", "resultMsg"}, "body": ...})}, "0000" = success;
 * E = AES/ECB/PKCS5Padding with the settings' key, Base64. Passwords arrive as lowercase hex
 * SHA-256; users.csv holds them plain.
 *
 * Calls: tools/tool017, register/register002 (SMS code), register/register004 (login),
 * register/register005 (token), authority/user012 (bind the push client id),
 * GET register/register008 (captcha PNG); other paths 404. Listens on loopback only.
 * Codes, captchas, tokens and bindings live in memory.
 * In place of the SMS gateway and for whoever runs it, stdout gets one line per event:
 *   READY <port> | SMS <phone> <code> | CAPTCHA <idNo> <code> | BIND <userId> <clientId>
 *   | REPLY <path> <resultCode>
 * Error codes: 1000001 bad or missing parameter, 1070001 wrong ID number or password,
 * 1070002 phone refused, 1070003 wrong SMS code, 1070006 captcha due or wrong,
 * 1070007 bad client credentials, 1070008 bind refused: the user has not logged in since the
 * server started and the header holds no token that this server issued for the user.
 */
package fundcenter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FundCenterServer {

    private static final String PREFIX = "/api/icbc/";
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int FREE_PASSWORD_TRIES = 3;

    /** A refused call: the reply header's code and message. */
    static class Refusal extends Exception {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class User {
        String idNo, phone, passwordHash, userId, clientId, clientSecret;
    }

    private final Properties settings;
    private final SecretKeySpec key;
    private final List<User> users = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    private final Map<String, String> smsCodes = new HashMap<>();      // phone -> code
    private final Map<String, String> captchas = new HashMap<>();      // idNo -> code
    private final Map<String, Integer> wrongPasswords = new HashMap<>(); // idNo -> count
    private final Map<String, String> tokens = new HashMap<>();        // token -> OAuth client id
    private final Map<String, String> bindings = new HashMap<>();      // userId -> push client id
    private final Set<String> loggedIn = new HashSet<>();              // userIds logged in since start

    FundCenterServer(Properties settings) throws Exception {
        this.settings = settings;
        key = new SecretKeySpec(settings.getProperty("key").getBytes(StandardCharsets.UTF_8), "AES");
        List<String> lines = Files.readAllLines(Paths.get(settings.getProperty("users")), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) continue;
            String[] f = line.split(",", -1);
            User u = new User();
            u.idNo = f[0].trim();
            u.phone = f[1].trim();
            u.passwordHash = sha256(f[2].trim());
            u.userId = f[3].trim();
            u.clientId = f[4].trim();
            u.clientSecret = f[5].trim();
            users.add(u);
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Properties settings = new Properties();
        String file = args.length > 0 ? args[0] : "stubs/fundcenter/server.properties";
        try (InputStream in = new FileInputStream(file)) {
            settings.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        new FundCenterServer(settings).start();
    }

    void start() throws Exception {
        char[] password = settings.getProperty("keystorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(settings.getProperty("keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        int port = Integer.parseInt(settings.getProperty("port", "443"));
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        log("READY " + port);
    }

    private static void log(String line) {
        synchronized (System.out) {
            System.out.println(line);
            System.out.flush();
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) {
        try {
            String uri = exchange.getRequestURI().getPath();
            String path = uri.startsWith(PREFIX) ? uri.substring(PREFIX.length()) : "";
            String method = exchange.getRequestMethod();
            if ("register/register008".equals(path)) {
                if (!"GET".equals(method)) {
                    send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                captcha(exchange);
            } else if (isCall(path)) {
                if (!"POST".equals(method)) {
                    send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                call(exchange, path);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the connection is gone
            }
        } finally {
            exchange.close();
        }
    }

    private static boolean isCall(String path) {
        switch (path) {
            case "tools/tool017":
            case "register/register002":
            case "register/register004":
            case "register/register005":
            case "authority/user012":
                return true;
            default:
                return false;
        }
    }

    private void call(HttpExchange exchange, String path) throws Exception {
        JsonObject request;
        try {
            String raw = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String data = JsonParser.parseString(raw).getAsJsonObject().get("data").getAsString();
            request = JsonParser.parseString(decrypt(data)).getAsJsonObject();
        } catch (Exception e) {
            send(exchange, 400, "text/plain", "unreadable request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject header = object(request, "header");
        JsonObject body = object(request, "body");

        String code = "0000";
        String message = "成功";
        Object result;
        try {
            synchronized (this) {
                result = dispatch(path, header, body);
            }
        } catch (Refusal r) {
            code = r.code;
            message = r.getMessage();
            result = null;
        }
        JsonObject replyHeader = new JsonObject();
        replyHeader.addProperty("resultCode", code);
        replyHeader.addProperty("resultMsg", message);
        JsonObject reply = new JsonObject();
        reply.add("header", replyHeader);
        if (result != null) reply.add("body", gson.toJsonTree(result));
        JsonObject envelope = new JsonObject();
        envelope.addProperty("data", encrypt(gson.toJson(reply)));
        log("REPLY " + path + " " + code);
        send(exchange, 200, "application/json;charset=UTF-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private Object dispatch(String path, JsonObject header, JsonObject body) throws Refusal {
        switch (path) {
            case "tools/tool017":
                return version(body);
            case "register/register002":
                return smsCode(body);
            case "register/register004":
                return login(body);
            case "register/register005":
                return token(body);
            default:
                return bind(header, body);
        }
    }

    // ---- calls ----

    private Object version(JsonObject body) throws Refusal {
        String versionCode = required(body, "versionCode");
        required(body, "system");
        String newest = settings.getProperty("newVersion");
        boolean newer = compareVersions(newest, versionCode) > 0;
        Map<String, String> result = new HashMap<>();
        result.put("hasNewer", newer ? "Y" : "N");
        result.put("isForce", newer && "Y".equals(settings.getProperty("force")) ? "Y" : "N");
        result.put("newVersion", newest);
        result.put("updateUrl", settings.getProperty("updateUrl"));
        result.put("fileId", settings.getProperty("fileId"));
        return result;
    }

    private Object smsCode(JsonObject body) throws Refusal {
        String phone = text(body, "phone");
        if (!"01".equals(text(body, "codeType"))) throw new Refusal("1000001", "验证码类型不正确");
        if (phone == null || !PHONE.matcher(phone).matches()) throw new Refusal("1070002", "手机号格式不正确");
        if (userBy(phone, null, null) == null) throw new Refusal("1070002", "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        log("SMS " + phone + " " + code);
        return new HashMap<String, String>();
    }

    private Object login(JsonObject body) throws Refusal {
        String loginType = text(body, "loginType");
        User user;
        if ("01".equals(loginType)) {
            String idNo = required(body, "idNo");
            String password = text(body, "password");
            int wrong = wrongPasswords.containsKey(idNo) ? wrongPasswords.get(idNo) : 0;
            if (wrong >= FREE_PASSWORD_TRIES) {
                String code = text(body, "code");
                if (code == null) throw new Refusal("1070006", "请输入图形验证码");
                String expected = captchas.remove(idNo); // each captcha is good for one try
                if (expected == null || !expected.equalsIgnoreCase(code)) throw new Refusal("1070006", "图形验证码错误");
            }
            user = userBy(null, idNo, null);
            if (user == null || !user.passwordHash.equalsIgnoreCase(password == null ? "" : password)) {
                wrongPasswords.put(idNo, wrong + 1);
                throw new Refusal("1070001", "身份证号或密码错误");
            }
            wrongPasswords.remove(idNo);
            captchas.remove(idNo);
        } else if ("02".equals(loginType)) {
            String phone = required(body, "phone");
            String code = text(body, "code");
            if (code == null) throw new Refusal("1070003", "请输入验证码");
            user = userBy(phone, null, null);
            if (user == null || !code.equals(smsCodes.get(phone))) throw new Refusal("1070003", "短信验证码错误");
            smsCodes.remove(phone);
        } else {
            throw new Refusal("1000001", "登录方式不正确");
        }
        loggedIn.add(user.userId);
        Map<String, String> result = new HashMap<>();
        result.put("userId", user.userId);
        result.put("clientId", user.clientId);
        result.put("clientSecret", user.clientSecret);
        return result;
    }

    private Object token(JsonObject body) throws Refusal {
        if (!"client_credentials".equals(text(body, "grant_type"))) throw new Refusal("1000001", "授权类型不正确");
        String clientId = text(body, "client_id");
        User user = clientId == null ? null : userBy(null, null, clientId);
        if (user == null || !user.clientSecret.equals(text(body, "client_secret"))) {
            throw new Refusal("1070007", "客户端认证失败");
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, clientId);
        Map<String, String> result = new HashMap<>();
        result.put("access_token", token);
        return result;
    }

    private Object bind(JsonObject header, JsonObject body) throws Refusal {
        String userId = required(body, "userId");
        String pushClientId = required(body, "clientId");
        String token = text(header, "token");
        User user = null;
        for (User u : users) {
            if (u.userId.equals(userId)) user = u;
        }
        boolean tokenOk = user != null && token != null && user.clientId.equals(tokens.get(token));
        if (user == null || !tokenOk && !loggedIn.contains(userId)) {
            throw new Refusal("1070008", "登录已失效，请重新登录");
        }
        bindings.put(userId, pushClientId);
        log("BIND " + userId + " " + pushClientId);
        return new HashMap<String, String>();
    }

    private void captcha(HttpExchange exchange) throws Exception {
        String idNo = query(exchange.getRequestURI().getRawQuery()).get("idNo");
        if (idNo == null || idNo.isEmpty()) {
            send(exchange, 400, "text/plain", "idNo missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        synchronized (this) {
            captchas.put(idNo, code.toString());
        }
        log("CAPTCHA " + idNo + " " + code);

        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(random.nextInt(0x80), random.nextInt(0x80), random.nextInt(0x80)));
            g.drawString(String.valueOf(code.charAt(i)), 8 + i * 22, 29 + random.nextInt(6) - 3);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        send(exchange, 200, "image/png", png.toByteArray());
    }

    // ---- helpers ----

    private User userBy(String phone, String idNo, String clientId) {
        for (User u : users) {
            if ((phone != null && phone.equals(u.phone)) || (idNo != null && idNo.equals(u.idNo))
                    || (clientId != null && clientId.equals(u.clientId))) {
                return u;
            }
        }
        return null;
    }

    /** Compares dotted version names number by number ("1.10.0" > "1.9"); unreadable parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject object(JsonObject parent, String name) {
        JsonElement e = parent.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A parameter's text, null when missing, JSON null or empty. */
    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || !e.isJsonPrimitive()) return null;
        String s = e.getAsString().trim();
        return s.isEmpty() ? null : s;
    }

    private static String required(JsonObject o, String name) throws Refusal {
        String s = text(o, name);
        if (s == null) throw new Refusal("1000001", "缺少参数" + name);
        return s;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
