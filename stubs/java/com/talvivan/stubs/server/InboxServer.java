/*
 * Stand-in: replacement of the Inbox REST server the app talks to through InboxApi (the real one
 * can't be had here), plus a plain stand-in of the outside "Fortress" sign-in page. It keeps its
 * state in memory, listens on 127.0.0.1 and computes every reply from that state and the request.
 */
package com.talvivan.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Inbox server replacement. {@code new InboxServer().start(0)} in a test, {@link #main} for the
 * start command. Folder keys are the DocumentState names (INBOX, PENDING, WAITING, COMPLETED, ...).
 */
public class InboxServer {

    /** The consumer secret ServiceFactory signs with; the consumer key is an instance's filterUrl. */
    public static final String CONSUMER_SECRET = "CONSUMER_SECRET_PLACEHOLDER";
    public static final String PLATFORM_USER = "inbox";
    public static final String PLATFORM_PASS = "inbox-pass";
    private static final long LOCK_MILLIS = 5 * 60 * 1000L;
    private static final long FORTRESS_MILLIS = 10 * 60 * 1000L;
    private static final List<String> ACTIONABLE = Arrays.asList("INBOX", "PRIORITY", "PENDING");

    static class User {
        long id;
        String login, password, nifCif, name, surname1, surname2, email, locale;
        boolean active = true, canViewWorkflow = true, canSignWithFortress;
        List<Long> entities = new ArrayList<>();

        String fullName() {
            return name + " " + surname1 + (surname2 == null ? "" : " " + surname2);
        }
    }

    static class Instance {
        int id;
        String name, description, filterUrl, version;
        boolean adminValidation;
    }

    static class FileEntry {
        String id, fileName, text;
        byte[] bytes, signedBytes;

        byte[] current() {
            return signedBytes != null ? signedBytes : bytes;
        }
    }

    static class Recipient {
        long userId;
        boolean sign;
        String folder, status = "PENDIENTE", rejectReason;
        boolean unread = true;
        long statusTime;
    }

    public static class Request {
        long id, timeStamp;
        Long entityId;
        String subject, message, author;
        List<Recipient> recipients = new ArrayList<>();
        List<Object> comments = new ArrayList<>();
        List<FileEntry> documents = new ArrayList<>(), annexes = new ArrayList<>();

        Recipient of(long userId) {
            for (Recipient r : recipients) {
                if (r.userId == userId) {
                    return r;
                }
            }
            return null;
        }
    }

    static class Prepared {
        String temporalId, signId;
        long requestId, userId, time;
    }

    static class FortressSession {
        String id, returnUrl, code;
        Long userId;
        boolean sign, used;
        List<Long> requestIds = new ArrayList<>();
        long expires;
    }

    /** A failed call: HTTP status plus the ErrorResponse body. */
    static class ApiError extends RuntimeException {
        final int status, code;
        final String numberUserId;

        ApiError(int status, int code, String message, String numberUserId) {
            super(message);
            this.status = status;
            this.code = code;
            this.numberUserId = numberUserId;
        }

        ApiError(int status, int code, String message) {
            this(status, code, message, null);
        }
    }

    /** What a handler answers: status, content type, bytes. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Instance> instances = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> entities = new LinkedHashMap<>();
    private final Map<Long, Request> requests = new LinkedHashMap<>();
    private final Map<String, FileEntry> files = new LinkedHashMap<>();
    private final Map<Long, String> rejectReasons = new LinkedHashMap<>();
    private final List<Prepared> prepared = new ArrayList<>();
    private final Map<String, FortressSession> sessions = new LinkedHashMap<>();
    private long nextUserId = 1, nextFileId = 1, nextSequence = 1;
    private String platformUrl = "";
    private HttpServer server;

    public InboxServer() {
        seed();
    }

    public static void main(String[] args) throws IOException {
        InboxServer inbox = new InboxServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("Inbox server replacement at " + inbox.getBaseUrl());
    }

    /** Listens on 127.0.0.1 at port (0: any free port). */
    public InboxServer start(int port) throws IOException {
        server = listen(port, "inbox-server", "/", this::handle);
        return this;
    }

    /** Starts an HttpServer on 127.0.0.1 at port (0: any free port): path runs handler on daemon threads. */
    public static HttpServer listen(int port, String threadName, String path, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, threadName);
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext(path, handler);
        server.start();
        return server;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    /** "http://127.0.0.1:PORT": the value for the app's stored base URL (pref "baseURL"). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The signing platform's URL, handed to the app as config.platformUrl and securityConfig.talvivanURL. */
    public synchronized void setPlatformUrl(String platformUrl) {
        this.platformUrl = platformUrl;
    }

    /** The document bytes behind a temporalTalvivanId that a prepare endpoint handed out; null if unknown. */
    public synchronized byte[] getDocumentToSign(String temporalTalvivanId) {
        Prepared p = preparedById(temporalTalvivanId);
        return p == null ? null : requests.get(p.requestId).documents.get(0).current();
    }

    /** The full name of the user who prepared the document behind a temporalTalvivanId; null if unknown. */
    public synchronized String signerOf(String temporalTalvivanId) {
        Prepared p = preparedById(temporalTalvivanId);
        return p == null ? null : users.get(p.userId).fullName();
    }

    /**
     * The platform reports a finished signature: the signed bytes become the request's signed
     * document and the request takes the sign transition for the user who prepared it.
     */
    public synchronized boolean documentSigned(String temporalTalvivanId, String signId, byte[] signedDocument) {
        Prepared p = preparedById(temporalTalvivanId);
        if (p == null || p.signId != null || signId == null) {
            return false;
        }
        Request request = requests.get(p.requestId);
        Recipient recipient = request.of(p.userId);
        if (!recipient.sign || !ACTIONABLE.contains(recipient.folder)) {
            return false;
        }
        p.signId = signId;
        request.documents.get(0).signedBytes = signedDocument;
        act(request, recipient, "FIRMADO");
        return true;
    }

    /** The folder a request is in for a user (null when the user is not a recipient). */
    public synchronized String folderOf(long requestId, long userId) {
        Recipient r = requests.get(requestId).of(userId);
        return r == null ? null : r.folder;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                reply = route(exchange, new String(body, StandardCharsets.UTF_8));
            }
        } catch (ApiError e) {
            Map<String, Object> error = map("errorCode", e.code, "errorMessage", e.getMessage(), "numberUserId", e.numberUserId);
            reply = new Reply(e.status, "application/json; charset=UTF-8", gson.toJson(error).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            Map<String, Object> error = map("errorCode", 400, "errorMessage", "Bad request: " + e);
            reply = new Reply(400, "application/json; charset=UTF-8", gson.toJson(error).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange exchange, String body) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath().replaceAll("^/+", "");
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String[] s = path.split("/");
        if (path.startsWith("fortress/")) {
            return fortressPage("http://" + exchange.getRequestHeaders().getFirst("Host"), s[1], query);
        }
        if (s.length == 4 && s[0].equals("app") && s[2].equals("download")) {
            return file(s[3]);
        }
        if (s.length == 3 && s[0].equals("app") && s[2].equals("fortressServlet")) {
            return html("<p>Fortress: back to the app (" + escape(query.get("code")) + ")</p>");
        }
        if (!s[0].equals("api")) {
            throw new ApiError(404, 404, "Not found: " + path);
        }
        Instance instance = checkOAuth(exchange, method, query);
        String p = path.substring(4);
        String[] a;
        if (method.equals("POST") && p.equals("user/login")) {
            return json(login(obj(body)));
        } else if (method.equals("POST") && p.equals("user")) {
            return json(register(instance, obj(body)));
        } else if (method.equals("GET") && p.equals("instances")) {
            List<Object> list = new ArrayList<>();
            for (Instance i : instances.values()) {
                list.add(instanceJson(i));
            }
            return json(list);
        } else if (method.equals("GET") && p.equals("config")) {
            return json(configJson(instance));
        } else if (method.equals("GET") && p.equals("rejectReasons")) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Long, String> e : rejectReasons.entrySet()) {
                list.add(map("id", e.getKey(), "reason", e.getValue()));
            }
            return json(list);
        } else if (method.equals("GET") && p.equals("timezones")) {
            List<Object> list = new ArrayList<>();
            for (String zone : new String[] {"Europe/Madrid", "Atlantic/Canary", "Europe/London", "America/New_York"}) {
                list.add(map("label", zone.substring(zone.indexOf('/') + 1).replace('_', ' ') + " (" + zone + ")", "timezoneValue", zone));
            }
            return json(list);
        } else if (method.equals("GET") && p.equals("languages")) {
            List<Object> list = new ArrayList<>();
            for (String code : new String[] {"es", "en", "ca"}) {
                list.add(map("language", code, "languageCode", code));
            }
            return json(list);
        } else if (method.equals("GET") && p.equals("digitalizedEnabled")) {
            return json(map("value", String.valueOf(!platformUrl.isEmpty())));
        } else if (method.equals("POST") && p.equals("requests")) {
            JsonObject o = obj(body);
            Integer pageSize = o.has("pageSize") ? o.get("pageSize").getAsInt() : null;
            return json(list(user(lng(o, "idUser")), str(o, "folderType"), lng(o, "idEntity"), pageSize == null ? 20 : pageSize, lng(o, "minimumId")));
        } else if ((a = match("user/*/folders/*", p)) != null && method.equals("GET")) {
            String size = query.get("pageSize");
            String minimum = query.get("minimumId");
            return json(list(user(Long.parseLong(a[0])), a[1], null, size == null ? 20 : Long.parseLong(size), minimum == null ? null : Long.parseLong(minimum)));
        } else if (method.equals("POST") && p.equals("requests/detail")) {
            JsonObject o = obj(body);
            Request request = request(Long.parseLong(str(o, "requestId")));
            Long entityId = lng(o, "entityId");
            if (entityId != null && !entityId.equals(request.entityId)) {
                throw new ApiError(404, 44, "The request is not in that entity");
            }
            return json(detail(user(lng(o, "userId")), request, true));
        } else if ((a = match("user/*/folders/*/*", p)) != null && method.equals("GET")) {
            return json(detail(user(Long.parseLong(a[0])), request(Long.parseLong(a[2])), true));
        } else if ((a = match("user/*/folders/*/*/comment", p)) != null && method.equals("POST")) {
            return json(comment(user(Long.parseLong(a[0])), request(Long.parseLong(a[2])), str(obj(body), "comment")));
        } else if ((a = match("requests/countByUser/*", p)) != null && method.equals("GET")) {
            return json(counts(user(Long.parseLong(a[0]))));
        } else if ((a = match("user/*/requests/approval", p)) != null && method.equals("PUT")) {
            return json(approve(user(Long.parseLong(a[0])), ids(obj(body), "requests")));
        } else if ((a = match("user/*/requests/reject", p)) != null && method.equals("PUT")) {
            JsonObject o = obj(body);
            return json(reject(user(Long.parseLong(a[0])), ids(o, "requests"), lng(o, "rejectReasonId"), str(o, "message")));
        } else if ((a = match("user/*/requests/preSignature", p)) != null && method.equals("PUT")) {
            return json(prepare(user(Long.parseLong(a[0])), ids(obj(body), "requests"), null));
        } else if ((a = match("user/*/requests/preDigitalizedSignature", p)) != null && method.equals("PUT")) {
            return json(prepare(user(Long.parseLong(a[0])), ids(obj(body), "requests"), null));
        } else if (method.equals("POST") && (p.equals("requests/preparesign/platform") || p.equals("requests/preparesign/platform/digitalized"))) {
            JsonObject o = obj(body);
            return json(prepare(user(lng(o, "userId")), ids(o, "requestIds"), lng(o, "entityId")));
        } else if ((a = match("user/*/requests/signature", p)) != null && method.equals("PUT")) {
            Map<Long, String> signs = new LinkedHashMap<>();
            for (JsonElement e : obj(body).getAsJsonArray("signatures")) {
                signs.put(e.getAsJsonObject().get("requestId").getAsLong(), str(e.getAsJsonObject(), "talvivanSignatureId"));
            }
            return json(recordSignatures(user(Long.parseLong(a[0])), signs));
        } else if (method.equals("POST") && (p.equals("requests/sign/platform") || p.equals("requests/sign/platform/digitalized"))) {
            JsonObject o = obj(body);
            Map<Long, String> signs = new LinkedHashMap<>();
            for (JsonElement e : o.getAsJsonArray("requestsSignInfo")) {
                signs.put(e.getAsJsonObject().get("requestId").getAsLong(), str(e.getAsJsonObject(), "signId"));
            }
            return json(recordSignatures(user(lng(o, "userId")), signs));
        } else if (method.equals("GET") && p.equals("user/login/fortress-url")) {
            return json(openFortress(exchange, null, false, new ArrayList<Long>(), null));
        } else if ((a = match("user/login/fortress-url/*", p)) != null && method.equals("GET")) {
            return json(openFortress(exchange, findUser(decode(a[0]), 404, -3), false, new ArrayList<Long>(), null));
        } else if (p.equals("requests/preparesign/fortress") && (method.equals("POST") || method.equals("PUT"))) {
            JsonObject o = obj(body);
            boolean post = method.equals("POST");
            User user = user(lng(o, post ? "userId" : "idUser"));
            List<Long> ids = ids(o, post ? "requestIds" : "requestsIds");
            if (!user.canSignWithFortress) {
                throw new ApiError(403, 40, "The user cannot sign with Fortress");
            }
            checkSignable(user, ids, post ? lng(o, "entityId") : null);
            return json(openFortress(exchange, user, true, ids, str(o, "returnUrl")));
        } else if (p.equals("requests/sign/fortress") && (method.equals("POST") || method.equals("PUT"))) {
            JsonObject o = obj(body);
            boolean post = method.equals("POST");
            return json(signFortress(user(lng(o, post ? "userId" : "idUser")), ids(o, "requestsIds"), str(o, "authorizationCode")));
        } else if (method.equals("POST") && p.equals("user/login/fortress")) {
            JsonObject o = obj(body);
            User user = fortressLogin(str(o, "fortressCode"));
            if (!matches(user, str(o, "user"))) {
                throw new ApiError(401, 1, "The Fortress code belongs to another user");
            }
            return json(userJson(user));
        } else if ((a = match("user/login/fortress/*", p)) != null && method.equals("GET")) {
            return json(userJson(fortressLogin(decode(a[0]))));
        } else if ((a = match("user/login/*", p)) != null && method.equals("GET")) {
            return json(loginWithCertificate(decode(a[0])));
        } else if ((a = match("downloadlastsigneddocument/*", p)) != null && method.equals("GET")) {
            return file(decode(a[0]));
        } else if ((a = match("request/*/downloadSignedDocument", p)) != null && method.equals("GET")) {
            FileEntry document = request(Long.parseLong(a[0])).documents.get(0);
            return new Reply(200, contentType(document.fileName), document.signedBytes == null ? new byte[0] : document.signedBytes);
        }
        throw new ApiError(404, 404, "No endpoint " + method + " " + path);
    }

    // ---------------------------------------------------------------- OAuth 1.0 (HMAC-SHA1, two-legged)

    private Instance checkOAuth(HttpExchange exchange, String method, Map<String, String> query) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            throw new ApiError(401, 401, "OAuth signature required");
        }
        Map<String, String> oauth = new TreeMap<>();
        for (String part : header.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                oauth.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim().replaceAll("^\"|\"$", ""));
            }
        }
        Instance instance = instances.get(decode(String.valueOf(oauth.get("oauth_consumer_key"))));
        String signature = oauth.remove("oauth_signature");
        oauth.remove("realm");
        if (instance == null || signature == null || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))) {
            throw new ApiError(401, 401, "Unknown OAuth consumer or method");
        }
        List<String> params = new ArrayList<>();
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            params.add(e.getKey() + "=" + e.getValue());
        }
        for (Map.Entry<String, String> e : query.entrySet()) {
            params.add(percent(e.getKey()) + "=" + percent(e.getValue()));
        }
        // Sorts the joined "name=value" strings. RFC 5849 3.4.1.3.2 instead sorts by name and then
        // by value. The two orders differ when one name is a prefix of another and the next
        // character sorts below '='. For example, "a1=x" comes before "a=x" here but after it
        // under the RFC.
        params.sort(null);
        String host = exchange.getRequestHeaders().getFirst("Host").toLowerCase();
        String url = "http://" + host.replaceAll(":80$", "") + exchange.getRequestURI().getRawPath();
        String base = method.toUpperCase() + "&" + percent(url) + "&" + percent(String.join("&", params));
        // Only the signature is recomputed here. oauth_timestamp and oauth_nonce are never checked
        // or remembered, so a request sent again with the same header passes. RFC 5849 3.2 has the
        // server refuse a nonce and timestamp combination it has already seen.
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((percent(CONSUMER_SECRET) + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            if (!expected.equals(decode(signature))) {
                throw new ApiError(401, 401, "Bad OAuth signature");
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return instance;
    }

    // ---------------------------------------------------------------- users

    private Object login(JsonObject body) {
        String login = str(body, "user");
        User user = null;
        for (User u : users.values()) {
            if (matches(u, login)) {
                user = u;
            }
        }
        if (user == null) {
            throw new ApiError(404, -3, "User not registered", login);
        }
        if (!user.password.equals(str(body, "password"))) {
            throw new ApiError(401, 1, "Wrong user or password");
        }
        return userJson(checkActive(user));
    }

    private Object loginWithCertificate(String numberUserId) {
        for (User u : users.values()) {
            if (u.nifCif.equalsIgnoreCase(numberUserId)) {
                return userJson(checkActive(u));
            }
        }
        throw new ApiError(404, -3, "User not registered", numberUserId);
    }

    private User checkActive(User user) {
        if (!user.active) {
            throw new ApiError(403, 53, "The user is waiting for validation", user.nifCif);
        }
        return user;
    }

    private Object register(Instance instance, JsonObject body) {
        for (String key : new String[] {"name", "surname1", "email", "password", "nifCif"}) {
            if (str(body, key) == null || str(body, key).trim().isEmpty()) {
                throw new ApiError(400, 2, "Missing field: " + key);
            }
        }
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(str(body, "email")) || u.nifCif.equalsIgnoreCase(str(body, "nifCif"))) {
                throw new ApiError(409, 51, "A user with that e-mail or NIF already exists");
            }
        }
        User user = addUser(str(body, "email"), str(body, "password"), str(body, "nifCif"), str(body, "name"), str(body, "surname1"), str(body, "surname2"));
        user.locale = str(body, "defaultLocale");
        user.active = !instance.adminValidation;
        return userJson(user);
    }

    private boolean matches(User user, String login) {
        return login != null && (login.equalsIgnoreCase(user.login) || login.equalsIgnoreCase(user.email) || login.equalsIgnoreCase(user.nifCif));
    }

    private User findUser(String login, int status, int code) {
        for (User u : users.values()) {
            if (matches(u, login)) {
                return u;
            }
        }
        throw new ApiError(status, code, "Unknown user " + login, login);
    }

    private User user(Long id) {
        User user = id == null ? null : users.get(id);
        if (user == null) {
            throw new ApiError(404, 43, "Unknown user " + id);
        }
        return user;
    }

    private Map<String, Object> userJson(User u) {
        List<Object> list = new ArrayList<>();
        for (Long id : u.entities) {
            list.add(entities.get(id));
        }
        return map("idUser", u.id, "email", u.email, "name", u.name, "surname1", u.surname1, "surname2", u.surname2,
                "nifCif", u.nifCif, "defaultLocale", u.locale, "active", u.active, "canViewWorkflow", u.canViewWorkflow,
                "canSignWithFortress", u.canSignWithFortress, "allowedCerts", new ArrayList<String>(), "entities", list);
    }

    private Map<String, Object> instanceJson(Instance i) {
        return map("name", i.name, "idApplicationInstance", i.id, "description", i.description, "filterUrl", i.filterUrl,
                "securityConfig", map("userPassEnabled", true, "talvivanEnabled", !platformUrl.isEmpty(),
                        "newUsersAdminValidationRequired", i.adminValidation, "selfRegisterAllowed", true,
                        "talvivanUser", PLATFORM_USER, "talvivanPass", PLATFORM_PASS, "talvivanURL", platformUrl));
    }

    private Map<String, Object> configJson(Instance i) {
        boolean platform = !platformUrl.isEmpty();
        return map("userPassEnabled", true, "selfRegisterAllowed", true, "newUsersAdminValidationRequired", i.adminValidation,
                "inboxByEntitiesEnabled", i.id == 1, "platformUser", PLATFORM_USER, "platformPass", PLATFORM_PASS,
                "platformUrl", platformUrl, "version", i.version, "platformEnabled", platform, "fortressEnabled", true,
                "platformDigitalizedEnabled", platform, "loopSign", false, "platformLoginEnabled", platform, "fortressLoginEnabled", true);
    }

    // ---------------------------------------------------------------- folders and requests

    private Request request(long id) {
        Request request = requests.get(id);
        if (request == null) {
            throw new ApiError(404, 44, "Unknown request " + id);
        }
        return request;
    }

    private Recipient recipient(User user, Request request) {
        Recipient r = request.of(user.id);
        if (r == null) {
            throw new ApiError(404, 44, "Request " + request.id + " is not addressed to user " + user.id);
        }
        return r;
    }

    private List<Object> list(User user, String folder, Long entityId, long pageSize, Long minimumId) {
        List<Object> page = new ArrayList<>();
        List<Long> ids = new ArrayList<>(requests.keySet());
        ids.sort((x, y) -> Long.compare(y, x));
        for (Long id : ids) {
            Request request = requests.get(id);
            Recipient r = request.of(user.id);
            if (r != null && r.folder.equalsIgnoreCase(folder) && (entityId == null || entityId.equals(request.entityId))
                    && (minimumId == null || id < minimumId) && page.size() < pageSize) {
                page.add(message(request, r));
            }
        }
        return page;
    }

    private Map<String, Object> message(Request q, Recipient r) {
        return map("id", q.id, "subject", q.subject, "message", q.message, "author", q.author,
                "date", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(q.timeStamp)),
                "isApprovalAction", !r.sign, "isSignatureAction", r.sign, "unread", r.unread, "timeStamp", q.timeStamp);
    }

    private Map<String, Object> detail(User user, Request request, boolean read) {
        Recipient r = recipient(user, request);
        if (read && r.unread) {
            r.unread = false;
            if (r.status.equals("PENDIENTE")) {
                r.status = "LEIDO";
                r.statusTime = System.currentTimeMillis();
            }
        }
        Map<String, Object> detail = message(request, r);
        List<Object> workflow = new ArrayList<>();
        for (Recipient each : request.recipients) {
            workflow.add(map("user", users.get(each.userId).fullName(), "status", each.status,
                    "date", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(each.statusTime)),
                    "timeStamp", each.statusTime, "rejectReason", each.rejectReason));
        }
        detail.put("comments", request.comments);
        detail.put("userWorkflows", workflow);
        detail.put("annexedAttachments", filesJson(request.annexes));
        detail.put("signedAttachments", filesJson(request.documents));
        return detail;
    }

    private List<Object> filesJson(List<FileEntry> list) {
        List<Object> out = new ArrayList<>();
        for (FileEntry f : list) {
            out.add(map("id", f.id, "fileName", f.fileName));
        }
        return out;
    }

    private Object comment(User user, Request request, String text) {
        recipient(user, request);
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(400, 45, "Empty comment");
        }
        long now = System.currentTimeMillis();
        request.comments.add(map("author", user.fullName(), "commentDate", new SimpleDateFormat("dd/MM/yy HH:mm").format(new Date(now)),
                "content", text, "timeStamp", now));
        return detail(user, request, true);
    }

    private Object counts(User user) {
        long inbox = 0, waiting = 0, expired = 0;
        Map<Long, Long> perEntity = new LinkedHashMap<>();
        for (Long id : user.entities) {
            perEntity.put(id, 0L);
        }
        for (Request q : requests.values()) {
            Recipient r = q.of(user.id);
            if (r == null || !r.unread) {
                continue;
            }
            inbox += r.folder.equals("INBOX") ? 1 : 0;
            waiting += r.folder.equals("WAITING") ? 1 : 0;
            expired += r.folder.equals("EXPIRED") ? 1 : 0;
            if (r.folder.equals("INBOX") && perEntity.containsKey(q.entityId)) {
                perEntity.put(q.entityId, perEntity.get(q.entityId) + 1);
            }
        }
        List<Object> entityCounts = new ArrayList<>();
        for (Map.Entry<Long, Long> e : perEntity.entrySet()) {
            entityCounts.add(map("code", e.getKey(), "subcode", e.getValue()));
        }
        return map("inboxCount", inbox, "waitingCount", waiting, "expiredCount", expired, "entityCounts", entityCounts);
    }

    // ---------------------------------------------------------------- approve, reject, sign

    /** The user's action on the request: COMPLETED once every recipient acted, else WAITING for this one. */
    private void act(Request request, Recipient r, String status) {
        r.status = status;
        r.statusTime = System.currentTimeMillis();
        r.unread = false;
        r.folder = "WAITING";
        boolean all = true;
        for (Recipient each : request.recipients) {
            all &= each.status.equals("FIRMADO") || each.status.equals("VISTOBUENO");
        }
        if (all) {
            for (Recipient each : request.recipients) {
                each.folder = "COMPLETED";
            }
        }
    }

    private List<Recipient> actionable(User user, List<Long> ids, Boolean sign) {
        List<Recipient> list = new ArrayList<>();
        for (Long id : ids) {
            Recipient r = recipient(user, request(id));
            if (!ACTIONABLE.contains(r.folder)) {
                throw new ApiError(409, 40, "Request " + id + " is in folder " + r.folder + ": no action is pending");
            }
            if (sign != null && r.sign != sign) {
                throw new ApiError(409, 40, "Request " + id + " asks for " + (r.sign ? "a signature" : "an approval"));
            }
            list.add(r);
        }
        return list;
    }

    private Object approve(User user, List<Long> ids) {
        List<Recipient> list = actionable(user, ids, false);
        for (int i = 0; i < ids.size(); i++) {
            act(requests.get(ids.get(i)), list.get(i), "VISTOBUENO");
        }
        return map("approved", ids);
    }

    private Object reject(User user, List<Long> ids, Long reasonId, String text) {
        String reason = reasonId == null ? null : rejectReasons.get(reasonId);
        if (reason == null) {
            throw new ApiError(400, 46, "Unknown reject reason " + reasonId);
        }
        List<Recipient> list = actionable(user, ids, null);
        for (int i = 0; i < ids.size(); i++) {
            Recipient r = list.get(i);
            r.status = "DEVUELTO";
            r.statusTime = System.currentTimeMillis();
            r.unread = false;
            r.rejectReason = reason + ": " + (text == null ? "" : text);
            for (Recipient each : requests.get(ids.get(i)).recipients) {
                each.folder = "REJECTED";
            }
        }
        return map("rejected", ids);
    }

    private void checkSignable(User user, List<Long> ids, Long entityId) {
        actionable(user, ids, true);
        long now = System.currentTimeMillis();
        for (Long id : ids) {
            if (entityId != null && !entityId.equals(requests.get(id).entityId)) {
                throw new ApiError(409, 40, "Request " + id + " is not in entity " + entityId);
            }
            for (Prepared p : prepared) {
                if (p.requestId == id && p.userId != user.id && p.signId == null && now - p.time < LOCK_MILLIS) {
                    throw new ApiError(423, 41, "Request " + id + " is being signed by another user");
                }
            }
        }
    }

    private Object prepare(User user, List<Long> ids, Long entityId) {
        checkSignable(user, ids, entityId);
        List<Object> out = new ArrayList<>();
        for (Long id : ids) {
            Prepared p = new Prepared();
            p.temporalId = "TMP-" + id + "-" + (nextSequence++) + "-" + Long.toHexString(random.nextLong() & 0xffffffffL);
            p.requestId = id;
            p.userId = user.id;
            p.time = System.currentTimeMillis();
            prepared.add(p);
            out.add(map("requestId", id, "temporalTalvivanId", p.temporalId));
        }
        return out;
    }

    private Prepared preparedById(String temporalId) {
        for (Prepared p : prepared) {
            if (p.temporalId.equals(temporalId)) {
                return p;
            }
        }
        return null;
    }

    /** The app reports the signature ids the platform gave it: each must be one the platform reported here. */
    private Object recordSignatures(User user, Map<Long, String> signs) {
        for (Map.Entry<Long, String> e : signs.entrySet()) {
            boolean found = false;
            for (Prepared p : prepared) {
                found |= p.requestId == e.getKey() && p.userId == user.id && p.signId != null && p.signId.equals(e.getValue());
            }
            if (!found) {
                throw new ApiError(409, 40, "No signature " + e.getValue() + " of request " + e.getKey() + " was registered by the platform");
            }
        }
        return map("signed", new ArrayList<>(signs.keySet()));
    }

    // ---------------------------------------------------------------- Fortress stand-in

    private Object openFortress(HttpExchange exchange, User user, boolean sign, List<Long> ids, String returnUrl) {
        FortressSession session = new FortressSession();
        session.id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        session.userId = user == null ? null : user.id;
        session.sign = sign;
        session.requestIds = ids;
        session.returnUrl = returnUrl;
        session.expires = System.currentTimeMillis() + FORTRESS_MILLIS;
        sessions.put(session.id, session);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        return map("url", base + "/fortress/page?session=" + session.id);
    }

    /** The page the app opens: it redirects to the return URL with a one-time code. */
    private Reply fortressPage(String base, String page, Map<String, String> query) {
        FortressSession session = sessions.get(query.get("session"));
        if (page.equals("done")) {
            return html("<p>Fortress sign-in done.</p>");
        }
        if (session == null || session.code != null || System.currentTimeMillis() > session.expires) {
            return redirect(base + "/errores/500.jsf");
        }
        if (session.userId == null) {
            User user = null;
            for (User u : users.values()) {
                user = matches(u, query.get("user")) && u.active ? u : user;
            }
            if (user == null) {
                return html("<form action=\"page\"><input type=\"hidden\" name=\"session\" value=\"" + session.id
                        + "\">Fortress user: <input name=\"user\"><input type=\"submit\"></form>");
            }
            session.userId = user.id;
        }
        session.code = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        String back = session.returnUrl != null ? session.returnUrl : base + "/fortress/done";
        return redirect(back + (back.contains("?") ? "&" : "?") + "code=" + session.code);
    }

    private FortressSession fortressSession(String code, boolean sign) {
        for (FortressSession s : sessions.values()) {
            if (code != null && code.equals(s.code) && s.sign == sign && !s.used && System.currentTimeMillis() <= s.expires) {
                s.used = true;
                return s;
            }
        }
        throw new ApiError(401, 1, "Invalid or used Fortress code");
    }

    private User fortressLogin(String code) {
        return checkActive(users.get(fortressSession(code, false).userId));
    }

    private Object signFortress(User user, List<Long> ids, String code) {
        FortressSession session = fortressSession(code, true);
        if (session.userId != user.id || ids == null || !session.requestIds.containsAll(ids)) {
            throw new ApiError(409, 40, "The Fortress code was issued for other requests");
        }
        List<Recipient> list = actionable(user, ids, true);
        for (int i = 0; i < ids.size(); i++) {
            FileEntry document = requests.get(ids.get(i)).documents.get(0);
            document.text += "\nFirmado con Fortress por " + user.fullName() + " el " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
            document.signedBytes = pdf(document.text.split("\n"));
            act(requests.get(ids.get(i)), list.get(i), "FIRMADO");
        }
        return map("signed", ids);
    }

    // ---------------------------------------------------------------- files

    private Reply file(String id) {
        FileEntry f = files.get(id);
        if (f == null) {
            throw new ApiError(404, 47, "Unknown file " + id);
        }
        return new Reply(200, contentType(f.fileName), f.current());
    }

    private static String contentType(String fileName) {
        return fileName.endsWith(".pdf") ? "application/pdf" : fileName.endsWith(".xml") ? "application/xml" : "text/plain; charset=UTF-8";
    }

    /** A minimal valid one-page PDF showing the given lines (ASCII). */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 56 780 Td");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj 0 -18 Td");
        }
        text.append(" ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- seed

    private User addUser(String login, String password, String nifCif, String name, String surname1, String surname2) {
        User u = new User();
        u.id = nextUserId++;
        u.login = login;
        u.password = password;
        u.nifCif = nifCif;
        u.name = name;
        u.surname1 = surname1;
        u.surname2 = surname2;
        u.email = login.contains("@") ? login : login + "@inbox.test";
        u.locale = "es";
        users.put(u.id, u);
        return u;
    }

    private FileEntry addFile(List<FileEntry> list, String fileName, String text, byte[] bytes) {
        FileEntry f = new FileEntry();
        f.id = "F" + (nextFileId++);
        f.fileName = fileName;
        f.text = text;
        f.bytes = bytes;
        files.put(f.id, f);
        list.add(f);
        return f;
    }

    /** Adds a request with one generated PDF; recipients are pairs of idUser (Long) and folder key. */
    public synchronized Request addRequest(long id, Long entityId, String subject, String author, int daysAgo, boolean sign, Object... recipients) {
        Request q = new Request();
        q.id = id;
        q.entityId = entityId;
        q.subject = subject;
        q.message = "Por favor, revise el documento: " + subject + ".";
        q.author = author;
        q.timeStamp = System.currentTimeMillis() - daysAgo * 86400000L;
        for (int i = 0; i < recipients.length; i += 2) {
            Recipient r = new Recipient();
            r.userId = (Long) recipients[i];
            r.folder = (String) recipients[i + 1];
            r.sign = sign;
            r.statusTime = q.timeStamp;
            q.recipients.add(r);
        }
        String name = subject.toLowerCase().replaceAll("[^a-z0-9]+", "-") + ".pdf";
        addFile(q.documents, name, subject + "\n" + author + "\nDocumento " + id, pdf(subject, author, "Documento " + id));
        requests.put(id, q);
        return q;
    }

    private void addInstance(int id, String name, String description, String version, boolean adminValidation) {
        Instance i = new Instance();
        i.id = id;
        i.name = name;
        i.filterUrl = name;
        i.description = description;
        i.version = version;
        i.adminValidation = adminValidation;
        instances.put(i.filterUrl, i);
    }

    private void seed() {
        addInstance(1, "default", "Inbox", "3.0.0", true);
        addInstance(2, "sede2", "Sede Norte", "2.1.3", false);

        entities.put(10L, map("email", "hacienda@inbox.test", "entityCode", "HAC", "entityId", 10L, "entityIdentifier", "S2800001A", "entityName", "Hacienda"));
        entities.put(11L, map("email", "registro@inbox.test", "entityCode", "REG", "entityId", 11L, "entityIdentifier", "S2800002B", "entityName", "Registro"));

        User ana = addUser("ana.gil", "secret1", "11111111H", "Ana", "Gil", "Ruiz");
        ana.canSignWithFortress = true;
        ana.entities.addAll(Arrays.asList(10L, 11L));
        User luis = addUser("luis.mora", "secret2", "22222222J", "Luis", "Mora", "Sanz");
        luis.entities.add(10L);
        User eva = addUser("eva.paz", "secret3", "33333333P", "Eva", "Paz", "Leon");
        eva.active = false;

        rejectReasons.put(1L, "Datos incorrectos");
        rejectReasons.put(2L, "Documento incompleto");
        rejectReasons.put(3L, "No procede");

        Request contract = addRequest(101, 10L, "Contrato de servicios", "Marta Ruiz (Compras)", 1, true, ana.id, "INBOX", luis.id, "INBOX");
        addFile(contract.annexes, "anexo-condiciones.txt", null, "Anexo I: condiciones generales del contrato.\n".getBytes(StandardCharsets.UTF_8));
        addFile(contract.annexes, "presupuesto.pdf", null, pdf("Presupuesto adjunto", "Total: 1.200 EUR"));
        contract.comments.add(map("author", "Marta Ruiz", "commentDate", new SimpleDateFormat("dd/MM/yy HH:mm").format(new Date(contract.timeStamp)),
                "content", "Necesitamos la firma antes del viernes.", "timeStamp", contract.timeStamp));
        addRequest(102, 10L, "Factura F-2026-114", "Proveedores SA", 2, false, ana.id, "INBOX");
        addRequest(103, 11L, "Acta de la reunion de noviembre", "Secretaria General", 3, true, ana.id, "INBOX").recipients.get(0).unread = false;
        addRequest(104, null, "Nomina de diciembre", "Recursos Humanos", 4, true, ana.id, "PENDING");
        Request signed = addRequest(105, null, "Convenio de colaboracion", "Direccion", 10, true, ana.id, "COMPLETED");
        signed.documents.get(0).signedBytes = pdf("Convenio de colaboracion", "Firmado por Ana Gil Ruiz");
        Recipient done = signed.recipients.get(0);
        done.status = "FIRMADO";
        done.unread = false;
        done.statusTime = signed.timeStamp + 3600000L;
        Request rejected = addRequest(106, 10L, "Presupuesto de obras", "Mantenimiento", 12, false, ana.id, "REJECTED");
        Recipient back = rejected.recipients.get(0);
        back.status = "DEVUELTO";
        back.unread = false;
        back.statusTime = rejected.timeStamp + 7200000L;
        back.rejectReason = "Documento incompleto: falta el anexo II";
        addRequest(107, 10L, "Poder notarial", "Notaria Central", 1, true, luis.id, "INBOX");
        addRequest(108, null, "Certificado de retenciones", "Recursos Humanos", 40, true, ana.id, "EXPIRED");
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private Reply json(Object value) {
        return new Reply(200, "application/json; charset=UTF-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply redirect(String location) {
        Reply reply = new Reply(302, "text/html", new byte[0]);
        reply.location = location;
        return reply;
    }

    private static Reply html(String body) {
        return new Reply(200, "text/html; charset=UTF-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject obj(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Long lng(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : null;
    }

    private static List<Long> ids(JsonObject o, String key) {
        List<Long> list = new ArrayList<>();
        JsonArray array = o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
        for (JsonElement e : array) {
            list.add(e.getAsLong());
        }
        return list;
    }

    /** The path's wildcard segments when it has the pattern's shape ("*" = any one segment), else null. */
    private static String[] match(String pattern, String path) {
        String[] p = pattern.split("/"), s = path.split("/");
        if (p.length != s.length) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) {
                values.add(s[i]);
            } else if (!p[i].equals(s[i])) {
                return null;
            }
        }
        return values.toArray(new String[0]);
    }

    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** OAuth percent-encoding (RFC 5849 3.6). */
    private static String percent(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
