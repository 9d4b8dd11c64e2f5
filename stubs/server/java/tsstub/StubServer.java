// Stand-in for the company's time-sheet server (the wsme/... endpoints of ts/api/Urls.kt) and for the
// identity service the app signs in with (OAuth 2 authorization code with PKCE under /connect/), both
// served on 127.0.0.1 for runs and tests. Users and master data come from data.json; the tsid_* values
// TSDigest uses are read from the app's strings.xml (system property tsstub.strings).
package tsstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static final String NSM = "/wsme/oe/nsm/", AUTH = "/wsme/admin/auth/";
    private static final String[] KINDS = {"user_tasks", "user_absences", "user_expenses"};
    private static final String[] QUERY = {"culture", "client_id", "state", "code_challenge", "code_challenge_method", "scope", "response_type", "redirect_uri"};

    /** A refusal: answered 403 with the message as faultstring and description. */
    private static class Refused extends RuntimeException {
        Refused(String message) { super(message); }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final Map<String, String> tsid = new HashMap<>();
    private final KeyPair rsa;
    private final byte[] jwtSecret = new byte[32];
    private final Map<String, String[]> sessions = new HashMap<>();      // X-TS-Token -> {email, company}
    private final Map<String, JsonObject> codes = new HashMap<>();       // authorization code -> grant
    private final Map<String, Map<String, Map<String, JsonObject>>> records = new HashMap<>(); // email -> kind -> client id -> record
    private final Map<String, byte[]> images = new HashMap<>();          // email/local_image_path -> image
    private int serverIds, loginIds;
    private HttpServer server;

    private StubServer(Path dataFile) throws Exception {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(Path.of(System.getProperty("tsstub.strings", "src/main/res/values/strings.xml")).toFile())
                .getElementsByTagName("string");
        for (int i = 0; i < strings.getLength(); i++) {
            Element e = (Element) strings.item(i);
            if (e.getAttribute("name").startsWith("tsid_")) tsid.put(e.getAttribute("name"), e.getTextContent().trim());
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        rsa = generator.generateKeyPair();
        random.nextBytes(jwtSecret);
    }

    public static StubServer start(int port, Path dataFile) throws Exception {
        StubServer s = new StubServer(dataFile);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/server/data.json"));
        System.out.println("StubServer listening on http://127.0.0.1:" + s.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            switch (path) {
                case "/connect/authorize": authorize(ex, body); return;
                case "/connect/token": token(ex, form(body)); return;
                case "/wsme/admin/get_ver": json(ex, 200, data.get("versions")); return;
                case AUTH + "get_tsx_public_key": json(ex, 200, new JsonPrimitive(publicKeyPem())); return;
                case AUTH + "user_companies_tsidv3": json(ex, 200, authenticate(object(body)).get("companies")); return;
                case AUTH + "login_tsidv3": login(ex, object(body)); return;
            }
            if (path.startsWith("/img/")) {
                String[] p = ex.getRequestURI().getRawPath().split("/");
                byte[] image = p.length == 4 ? images.get(dec(p[2]) + "/" + dec(p[3])) : null;
                if (image == null) { send(ex, 404, "text/plain", new byte[0]); return; }
                send(ex, 200, "image/jpeg", image);
                return;
            }
            String[] session = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("X-TS-Token")));
            if (session == null) { json(ex, 401, new JsonObject()); return; }
            JsonObject req = object(body), user = user(session[0]), info = new JsonObject();
            switch (path) {
                case NSM + "udid_check":
                    info.addProperty("result", user.getAsJsonArray("udids").contains(req.get("udid")));
                    json(ex, 200, info);
                    return;
                case NSM + "get_master_data": info.add("info", data.get("master_data")); break;
                case NSM + "get_calendar_data": info.add("info", calendar(ex, session[0], LocalDate.parse(str(req, "from_date")), LocalDate.parse(str(req, "to_date")))); break;
                case NSM + "save_user_data": info.add("info", save(session[0], req)); break;
                case NSM + "save_user_expense_image":
                    images.put(session[0] + "/" + str(req, "local_image_path"), Base64.getMimeDecoder().decode(str(req, "image")));
                    break;
                default: json(ex, 404, new JsonObject()); return;
            }
            json(ex, 200, info);
        } catch (Exception e) {
            if (!(e instanceof Refused)) e.printStackTrace();
            JsonObject fault = new JsonObject();
            fault.addProperty("faultstring", String.valueOf(e.getMessage()));
            fault.addProperty("description", String.valueOf(e.getMessage()));
            json(ex, e instanceof Refused ? 403 : 500, fault);
        } finally {
            ex.close();
        }
    }

    // ---- company server: sign-in

    private String publicKeyPem() {
        return "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(rsa.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----\n";
    }

    /** The user a sign-in body names: {digest}, {data, aespwd} as Auth.authData builds them, or the plain {data: e-mail, aespwd: password}. */
    private JsonObject authenticate(JsonObject req) {
        if (req.has("digest")) return fromDigest(str(req, "digest"));
        String data = str(req, "data"), aespwd = str(req, "aespwd");
        byte[] key;
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            key = c.doFinal(Base64.getDecoder().decode(aespwd));
        } catch (Exception e) {
            return checkUser(data, aespwd);
        }
        JsonObject plain;
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec("0000000000000000".getBytes(UTF_8)));
            plain = object(new String(c.doFinal(Base64.getDecoder().decode(data)), UTF_8));
        } catch (Exception e) {
            throw new Refused("Invalid authentication data");
        }
        return fromIdToken(str(plain, "idtoken"));
    }

    private JsonObject fromDigest(String digest) {
        JsonObject m;
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(tsid.get("tsid_key").getBytes(UTF_8), "AES"),
                    new IvParameterSpec(tsid.get("tsid_iv").getBytes(UTF_8)));
            m = object(new String(c.doFinal(Base64.getDecoder().decode(digest)), ISO_8859_1));
        } catch (Exception e) {
            throw new Refused("Invalid digest");
        }
        String mac = str(m, "AppCode") + str(m, "Email") + str(m, "Password") + str(m, "RequestDate") + tsid.get("tsid_app");
        mac = HexFormat.of().withUpperCase().formatHex(hash("MD5", new String(mac.getBytes(US_ASCII), US_ASCII)));
        if (!mac.equals(str(m, "MAC")) || !String.valueOf(tsid.get("tsid_code")).equals(str(m, "AppCode"))) throw new Refused("Invalid digest");
        return checkUser(str(m, "Email"), str(m, "Password"));
    }

    private JsonObject fromIdToken(String jwt) {
        String[] p = String.valueOf(jwt).split("\\.");
        if (p.length != 3 || !p[2].equals(sign(p[0] + "." + p[1]))) throw new Refused("Invalid id token");
        JsonObject claims = object(new String(Base64.getUrlDecoder().decode(p[1]), UTF_8));
        if (claims.get("exp").getAsLong() < System.currentTimeMillis() / 1000) throw new Refused("Expired id token");
        JsonObject user = user(str(claims, "email"));
        if (user == null) throw new Refused("Unknown user");
        return user;
    }

    private void login(HttpExchange ex, JsonObject req) throws IOException {
        JsonObject user = authenticate(req);
        String company = str(req, "company");
        boolean allowed = false;
        for (JsonElement c : user.getAsJsonArray("companies"))
            allowed |= str(c.getAsJsonObject(), "id").equals(company) && c.getAsJsonObject().get("enabled").getAsBoolean();
        if (!allowed) throw new Refused("The company is not available to this user");
        String token = newToken();
        sessions.put(token, new String[]{str(user, "email"), company});
        JsonObject r = new JsonObject();
        r.addProperty("token", token);
        r.addProperty("login_id", ++loginIds);
        json(ex, 200, r);
    }

    // ---- company server: data

    private JsonObject calendar(HttpExchange ex, String email, LocalDate from, LocalDate to) {
        Map<String, Map<String, JsonObject>> mine = store(email);
        JsonObject info = new JsonObject();
        JsonArray days = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            int working = data.getAsJsonArray("weekday_working_minutes").get(d.getDayOfWeek().getValue() - 1).getAsInt(), worked = 0;
            double spent = 0;
            for (String kind : KINDS)
                for (JsonObject r : mine.get(kind).values())
                    if (day(r).equals(d.toString())) {
                        if (kind.equals("user_expenses")) spent += r.get("amount").getAsDouble();
                        else worked += r.get("duration").getAsInt();
                    }
            JsonObject day = new JsonObject();
            day.addProperty("date", d.toString());
            day.addProperty("working_time", working);
            day.addProperty("worked_time", worked);
            day.addProperty("is_holiday", working == 0);
            day.addProperty("is_editable", editable(d.toString()));
            day.addProperty("total_user_expenses", spent);
            days.add(day);
        }
        info.add("days", days);
        for (String kind : KINDS) {
            JsonArray list = new JsonArray();
            for (JsonObject stored : mine.get(kind).values()) {
                if (day(stored).compareTo(from.toString()) < 0 || day(stored).compareTo(to.toString()) > 0) continue;
                JsonObject r = stored.deepCopy();
                r.addProperty("is_editable", editable(day(r)) && (kind.equals("user_absences") || usable(str(r, "contract"))));
                if (images.containsKey(email + "/" + str(r, "local_image_path")))
                    r.addProperty("url_image_path", "http://" + ex.getRequestHeaders().getFirst("Host") + "/img/" + enc(email) + "/" + enc(str(r, "local_image_path")));
                list.add(r);
            }
            info.add(kind, list);
        }
        return info;
    }

    private JsonObject save(String email, JsonObject req) {
        Map<String, Map<String, JsonObject>> mine = store(email);
        JsonObject errors = new JsonObject(), info = new JsonObject();
        for (String kind : KINDS) {
            JsonArray refused = new JsonArray();
            for (JsonElement e : req.has(kind) ? req.getAsJsonArray(kind) : new JsonArray()) {
                JsonObject r = e.getAsJsonObject();
                String id = str(r, "id");
                if (r.has("is_deleted") && r.get("is_deleted").getAsBoolean()) { mine.get(kind).remove(id); continue; }
                String error = !editable(day(r)) ? "The day is not editable"
                        : !kind.equals("user_absences") && !usable(str(r, "contract")) ? "The contract is unknown, closed or not owned" : null;
                if (error != null) {
                    JsonObject err = new JsonObject();
                    err.addProperty("id", id);
                    err.addProperty("error", error);
                    refused.add(err);
                    continue;
                }
                JsonObject old = mine.get(kind).get(id);
                r.addProperty("server_id", old != null ? str(old, "server_id") : String.valueOf(++serverIds));
                if (r.has("amount")) r.addProperty("amount", r.get("amount").getAsDouble()); // UserExpenseSerializer sends it as text
                r.remove("url_image_path");
                mine.get(kind).put(id, r);
            }
            if (refused.size() > 0) errors.add(kind, refused);
        }
        info.add("errors", errors);
        return info;
    }

    private Map<String, Map<String, JsonObject>> store(String email) {
        return records.computeIfAbsent(email, k -> {
            Map<String, Map<String, JsonObject>> m = new HashMap<>();
            for (String kind : KINDS) m.put(kind, new LinkedHashMap<>());
            return m;
        });
    }

    private boolean usable(String contract) {
        for (JsonElement e : data.getAsJsonObject("master_data").getAsJsonArray("contracts")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "id").equals(contract))
                return !c.get("is_closed").getAsBoolean() && c.get("ownership").getAsBoolean() && !c.get("is_deleted").getAsBoolean();
        }
        return false;
    }

    private boolean editable(String day) {
        return day.compareTo(str(data, "not_editable_before")) >= 0;
    }

    private static String day(JsonObject r) {
        String d = String.valueOf(str(r, "date"));
        return d.substring(0, Math.min(10, d.length()));
    }

    // ---- identity service

    private void authorize(HttpExchange ex, String body) throws IOException {
        boolean post = ex.getRequestMethod().equals("POST");
        Map<String, String> q = form(post ? body : ex.getRequestURI().getRawQuery());
        // Any malformed request gets a plain 400 page here, whereas OAuth 2 sends errors back to a
        // valid redirect_uri as error=invalid_request; PKCE also defines the plain method, which
        // this stub refuses.
        if (!"code".equals(q.get("response_type")) || !"S256".equals(q.get("code_challenge_method"))
                || q.get("client_id") == null || q.get("redirect_uri") == null || q.get("code_challenge") == null) {
            send(ex, 400, "text/plain", "invalid_request".getBytes(UTF_8));
            return;
        }
        String message = "";
        if (post) {
            JsonObject user = user(q.get("EmailAddress"));
            if (user != null && str(user, "password").equals(q.get("Password"))) {
                String code = newToken();
                JsonObject grant = new JsonObject();
                for (String k : QUERY) grant.addProperty(k, q.get(k));
                grant.addProperty("email", str(user, "email"));
                grant.addProperty("expires", System.currentTimeMillis() + 300_000);
                codes.put(code, grant);
                String uri = q.get("redirect_uri");
                // A request that carried no state still gets state=null back here, whereas OAuth 2
                // returns state only when the client sent one.
                ex.getResponseHeaders().add("Location", uri + (uri.contains("?") ? "&" : "?") + "code=" + enc(code) + "&state=" + enc(String.valueOf(q.get("state"))));
                ex.sendResponseHeaders(302, -1);
                return;
            }
            message = "<p id=\"Error\">Wrong e-mail or password</p>";
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body>")
                .append(message).append("<form method=\"post\" action=\"/connect/authorize\">");
        for (String k : QUERY)
            if (q.get(k) != null) html.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(escape(q.get(k))).append("\">");
        html.append("<input type=\"email\" id=\"Login_EmailAddress\" name=\"EmailAddress\" placeholder=\"E-mail\">")
                .append("<input type=\"password\" id=\"Password\" name=\"Password\" placeholder=\"Password\">")
                .append("<button type=\"submit\" id=\"Login\">Sign in</button></form></body></html>");
        send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(UTF_8));
    }

    private void token(HttpExchange ex, Map<String, String> f) throws IOException {
        JsonObject g = codes.remove(String.valueOf(f.get("code")));
        // A token request without client_id passes here, whereas OAuth 2 requires it from a client
        // that does not authenticate, and this stub takes no client authentication.
        if (g == null || !"authorization_code".equals(f.get("grant_type")) || g.get("expires").getAsLong() < System.currentTimeMillis()
                || !str(g, "redirect_uri").equals(f.get("redirect_uri"))
                || (f.get("client_id") != null && !str(g, "client_id").equals(f.get("client_id")))
                || !str(g, "code_challenge").equals(b64url(hash("SHA-256", String.valueOf(f.get("code_verifier")))))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            json(ex, 400, error);
            return;
        }
        JsonObject user = user(str(g, "email")), c = new JsonObject(), r = new JsonObject();
        long now = System.currentTimeMillis() / 1000;
        String access = newToken(), session = newToken();
        sessions.put(session, new String[]{str(user, "email"), null});
        c.addProperty("nbf", now);
        c.addProperty("exp", now + 3600);
        c.addProperty("iss", "http://" + ex.getRequestHeaders().getFirst("Host"));
        c.addProperty("aud", str(g, "client_id"));
        c.addProperty("iat", now);
        c.addProperty("at_hash", b64url(Arrays.copyOf(hash("SHA-256", access), 16)));
        c.addProperty("s_hash", b64url(Arrays.copyOf(hash("SHA-256", String.valueOf(str(g, "state"))), 16)));
        c.addProperty("sid", newToken());
        c.addProperty("sub", str(user, "id"));
        c.addProperty("auth_time", now);
        c.addProperty("idp", "local");
        c.addProperty("session_token", session);
        c.addProperty("name", str(user, "given_name") + " " + str(user, "family_name"));
        c.addProperty("given_name", str(user, "given_name"));
        c.addProperty("family_name", str(user, "family_name"));
        c.addProperty("email", str(user, "email"));
        c.addProperty("ncs_id", str(user, "id"));
        JsonArray amr = new JsonArray();
        amr.add("pwd");
        c.add("amr", amr);
        String unsigned = b64url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(UTF_8)) + "." + b64url(gson.toJson(c).getBytes(UTF_8));
        r.addProperty("access_token", access);
        r.addProperty("expires_in", 3600);
        r.addProperty("id_token", unsigned + "." + sign(unsigned));
        r.addProperty("scope", str(g, "scope"));
        r.addProperty("token_type", "Bearer");
        json(ex, 200, r);
    }

    // ---- helpers

    private JsonObject user(String email) {
        for (JsonElement e : data.getAsJsonArray("users"))
            if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(String.valueOf(email))) return e.getAsJsonObject();
        return null;
    }

    private JsonObject checkUser(String email, String password) {
        JsonObject user = user(email);
        if (user == null || !str(user, "password").equals(password)) throw new Refused("Wrong e-mail or password");
        return user;
    }

    private String sign(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtSecret, "HmacSHA256"));
            return b64url(mac.doFinal(s.getBytes(US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hash(String algorithm, String s) {
        try {
            return MessageDigest.getInstance(algorithm).digest(s.getBytes(UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String b64url(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject object(String s) {
        return s == null || s.isBlank() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null)
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
        return m;
    }

    private static String enc(String s) { return URLEncoder.encode(s, UTF_8); }

    private static String dec(String s) { return URLDecoder.decode(s, UTF_8); }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
