/*
 * StubServer: a small in-memory stand-in for the app's backend HTTP API, for tests and local runs.
 *
 * It answers the /api/... calls the app makes (core/network/service/*.kt, di/ApiModule.kt,
 * core/network/VisibleOptionsReloader.kt) with the JSON shapes of core/network/model/*.kt, and does
 * the work behind each call in memory: users with passwords, Bearer tokens with refresh, SMS codes
 * (printed on stdout instead of sent), passes, requests and their chat, objects, cabinets,
 * vehicles, employees, access-device events, pass history, trusted persons with their
 * addresses and tenants, and uploaded files.
 * Nothing is kept after it stops. Only the JDK's HTTP server and Jackson databind are used.
 *
 * Run alone (JDK 17; jackson-databind, jackson-core and jackson-annotations 2.17.2 on the class path):
 *   java -cp jackson-databind-2.17.2.jar:jackson-core-2.17.2.jar:jackson-annotations-2.17.2.jar \
 *        stubs/stubserver/StubServer.java PORT [--sms-code NNNN]
 * and enter http://127.0.0.1:PORT as the server on the app's login screen.
 * In tests: StubServer s = StubServer.start(0, "5555"); ... "http://127.0.0.1:" + s.port() ...; s.stop();
 *
 * Conventions: refused calls answer {"message": "..."} (401 when the token is missing or expired,
 * 403 for an unknown refresh token); lists answer {"data": [...]} paged by `limit` and `page`
 * (from 1) and narrowed by `filter`, a JSON object of field values such as {"objectId":"obj-1"};
 * dates are ISO-8601 in UTC ("2024-05-01T10:00:00.000Z"), except the trusted person's expiresAt,
 * "yyyy-MM-dd HH:mm:ss" in this machine's time zone as that model declares. Phones are kept as
 * digits only ("77001234567", as the login screen sends them).
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class StubServer {

    // ---- Seeded data, for tests and for trying the app by hand ----
    public static final String DEFAULT_SMS_CODE = "5555";
    public static final String OBJECT_ID = "obj-1";
    public static final String OBJECT_NAME = "North business center";
    public static final String CABINET_ID = "cab-1";
    public static final String CABINET_NAME = "Office 101";
    /** Plain `user`, no object. The phone and password are the ones the app's debug build pre-fills. */
    public static final String USER_ID = "user-1";
    public static final String USER_PHONE = "77001234567";
    public static final String USER_PASSWORD = "123456";
    /** `administrator` of OBJECT_ID. */
    public static final String ADMIN_ID = "user-2";
    public static final String ADMIN_PHONE = "77007654321";
    public static final String ADMIN_PASSWORD = "admin123";
    /** A phone given a one-time password: check-login answers register-with-password. */
    public static final String ONE_TIME_PHONE = "77005550000";
    public static final String ONE_TIME_PASSWORD = "739104";
    public static final String EMPLOYEE_ID = "emp-1";
    public static final String VEHICLE_ID = "veh-1";
    public static final String VEHICLE_PLATE = "A123BC02";
    /** A pass for USER_ID at OBJECT_ID / CABINET_ID, made by the administrator. */
    public static final String PASS_ID = "pass-1";
    /** A freeform request of USER_ID to OBJECT_ID, with one unread message from the administrator. */
    public static final String REQUEST_ID = "req-1";
    public static final String MESSAGE_ID = "msg-1";
    public static final String EVENT_ID = "event-1";
    public static final String HISTORY_ID = "hist-1";
    public static final long TRUSTED_PERSON_ID = 1;
    /** An address of OBJECT_ID (as trusted persons' models declare, its ids are numbers), with one tenant. */
    public static final long ADDRESS_ID = 1;
    public static final String ADDRESS_NAME = OBJECT_NAME + ", " + CABINET_NAME;
    public static final long TENANT_ID = 1;
    public static final String TENANT_NAME = "Ivanova Anna";
    public static final long TOKEN_TTL_MILLIS = 24 * 3600 * 1000L;

    // ---- Messages of refused calls ----
    public static final String MSG_UNKNOWN_PHONE = "Unknown phone number";
    public static final String MSG_WRONG_PASSWORD = "Wrong password";
    public static final String MSG_WRONG_CODE = "Wrong SMS code";
    public static final String MSG_NO_CODE = "No SMS code was sent to this phone number";
    public static final String MSG_ALREADY_REGISTERED = "This phone number is already registered";
    public static final String MSG_FINISH_REGISTRATION = "This phone number has a one-time password; finish the registration first";
    public static final String MSG_WRONG_ONE_TIME_PASSWORD = "Wrong one-time password";
    public static final String MSG_UNAUTHORIZED = "Authorization required";
    public static final String MSG_TOKEN_EXPIRED = "Token expired";
    public static final String MSG_UNKNOWN_REFRESH_TOKEN = "Unknown refresh token";

    // ---- In-memory state (thread-safe; records are Jackson trees, dates as ISO strings) ----
    /** id -> {id, phone, password, firstName, lastName, patronymic, email, objectId, role, canCreatePasses[, personalData]} */
    public final Map<String, ObjectNode> users = new ConcurrentHashMap<>();
    /** phone -> {phone, oneTimePassword, firstName, lastName, role, objectId}: people given a one-time password. */
    public final Map<String, ObjectNode> pendingUsers = new ConcurrentHashMap<>();
    /** registration id -> {id, phone, kind: sms|password} */
    public final Map<String, ObjectNode> registrations = new ConcurrentHashMap<>();
    /** phone -> the code last "sent" to it */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** session id -> {id, userId, token, refreshToken, tokenExpiresAt (epoch ms), device, allowNotifications, notifyId} */
    public final Map<String, ObjectNode> sessions = new ConcurrentHashMap<>();
    public final Map<String, ObjectNode> objects = new ConcurrentHashMap<>();      // {id, name}
    public final Map<String, ObjectNode> cabinets = new ConcurrentHashMap<>();     // {id, name, objectId}
    public final Map<String, ObjectNode> employees = new ConcurrentHashMap<>();    // {id, firstName, lastName, patronymic, objectId}
    public final Map<String, ObjectNode> vehicles = new ConcurrentHashMap<>();     // {id, plateNumber, modelName, notes, user:{id}, objectId}
    /** ApiFullPass fields plus cabinetId, passType, passedCheckpoints, createdBy */
    public final Map<String, ObjectNode> passes = new ConcurrentHashMap<>();
    /** {id, toObjectId, type, status, data, history, name, phone, title, createdAt, createdBy, userId} */
    public final Map<String, ObjectNode> requests = new ConcurrentHashMap<>();
    /** {id, requestId, createdAt, text, userName, isReaded, fromUserId} */
    public final Map<String, ObjectNode> requestMessages = new ConcurrentHashMap<>();
    /** {id, createdAt, checkpoint, extra:{plateNumber}, additionalData:[{createdAt, description, photos}]} */
    public final Map<String, ObjectNode> events = new ConcurrentHashMap<>();
    /** {id, displayName, date, passId}: pass events for /api/history */
    public final Map<String, ObjectNode> history = new ConcurrentHashMap<>();
    /** {id, confidant:{id, name, lastName, firstName, middleName, phone}, expiresAt, startsAt, addressId, tenantId, createdBy} */
    public final Map<Long, ObjectNode> trustedPersons = new ConcurrentHashMap<>();
    /** ApiAddressFull: {id, city, street, house, building, block, office, name, tenants:[{id, name}], object:{id, name}} */
    public final Map<Long, ObjectNode> addresses = new ConcurrentHashMap<>();
    /** ApiTenantFull: {id, name, phone, email, isBlocked, groups:[{id, name}], addresses:[{id, name, objectId, isBlocked}]} */
    public final Map<Long, ObjectNode> tenants = new ConcurrentHashMap<>();
    /** "METHOD /path?query" of each call, in the order received */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** file name -> stored upload */
    public final Map<String, StoredFile> files = new ConcurrentHashMap<>();

    public record StoredFile(String contentType, byte[] bytes) {}

    public final String smsCode;

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
    private static final String JSON = "application/json; charset=utf-8";
    private static final DateTimeFormatter ISO_OUT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter LOCAL_OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<DateTimeFormatter> OFFSET_IN = List.of(DateTimeFormatter.ISO_OFFSET_DATE_TIME,
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]XX"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[.SSS]XXX"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[.SSS]XX"));
    private static final List<DateTimeFormatter> LOCAL_IN = List.of(DateTimeFormatter.ISO_LOCAL_DATE_TIME,
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm[:ss][.SSS]"),
            DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm[:ss]"));

    private final Object lock = new Object();
    private final AtomicLong seq = new AtomicLong(100);
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    // ================= start / stop =================

    public static void main(String[] args) throws IOException {
        Integer port = null;
        String code = DEFAULT_SMS_CODE;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--sms-code") && i + 1 < args.length) code = args[++i];
            else if (port == null && args[i].matches("\\d+")) port = Integer.parseInt(args[i]);
            else usage("unexpected argument: " + args[i]);
        }
        if (port == null) usage("the port is required");
        if (!code.matches("\\d{4}")) usage("the SMS code must be 4 digits");
        start(port, code);
    }

    private static void usage(String problem) {
        System.err.println("StubServer: " + problem + "\nusage: StubServer PORT [--sms-code NNNN]  (default code " + DEFAULT_SMS_CODE + ")");
        System.exit(2);
    }

    /** Starts a seeded server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port, String smsCode) throws IOException {
        if (smsCode == null || !smsCode.matches("\\d{4}")) throw new IllegalArgumentException("SMS code must be 4 digits");
        StubServer s = new StubServer(smsCode);
        s.seed();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        s.printBanner();
        return s;
    }

    public static StubServer start(int port) throws IOException {
        return start(port, DEFAULT_SMS_CODE);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void printBanner() {
        System.out.println("Stub backend listening on " + url() + " (SMS code " + smsCode + ")");
        System.out.println("  user          phone " + USER_PHONE + "  password " + USER_PASSWORD + "  id " + USER_ID);
        System.out.println("  administrator phone " + ADMIN_PHONE + "  password " + ADMIN_PASSWORD + "  id " + ADMIN_ID + "  object " + OBJECT_ID);
        System.out.println("  one-time password for " + ONE_TIME_PHONE + ": " + ONE_TIME_PASSWORD + "  (register-with-password)");
        System.out.flush();
    }

    // ================= routes =================

    private StubServer(String smsCode) {
        this.smsCode = smsCode;
        // open calls
        open("POST", "/api/user/auth/check-login", this::checkLogin);
        open("POST", "/api/user/device/authorize", this::authorize);
        open("POST", "/api/user/device/refresh-token", this::refreshToken);
        open("POST", "/api/user/auth/registration-token/sms", this::registrationTokenSms);
        open("POST", "/api/user/auth/registration-token/password", this::registrationTokenPassword);
        open("POST", "/api/user/auth/finish-registration", this::finishRegistration);
        open("POST", "/api/user/restore-password", this::restorePassword);
        open("POST", "/api/user/register-by-sms", this::registerBySms);
        // The registration screens upload before anyone is logged in, so uploads are open too.
        open("POST", "/api/file/upload-id-card", r -> upload(r, true));
        open("POST", "/api/file/upload-image", r -> upload(r, false));
        open("GET", "/api/file/{}", this::getFile);
        // user
        auth("GET", "/api/user/emulate-expired-token", this::emulateExpiredToken);
        auth("GET", "/api/user/me", r -> profileView(r.user, r.session));
        auth("PUT", "/api/user/notification-settings", this::notificationSettings);
        auth("PUT", "/api/user/register-notifications", this::registerNotifications);
        auth("PATCH", "/api/profile", this::patchProfile);
        auth("GET", "/api/user/list", r -> page(r, users.values(), false, u -> pick(u, "id", "firstName", "lastName")));
        auth("GET", "/api/user/employees", r -> page(r, employees.values(), false, StubServer::employeeView));
        auth("GET", "/api/user/employees/view/{}", r -> employeeView(found(employees, r.param(0), "Employee")));
        auth("GET", "/api/user/{}", r -> employeeView(found(users, r.param(0), "User")));
        // vehicles
        auth("GET", "/api/vehicle", r -> page(r, vehicles.values(), false, StubServer::vehicleView));
        auth("GET", "/api/vehicle/{}", r -> vehicleView(found(vehicles, r.param(0), "Vehicle")));
        // passes
        auth("GET", "/api/pass", r -> page(r, passes.values(), true, StubServer::passView));
        auth("GET", "/api/pass/my-passes", this::myPasses);
        auth("POST", "/api/pass/close", this::closePass);
        auth("GET", "/api/pass/{}", r -> fullPassView(found(passes, r.param(0), "Pass")));
        auth("POST", "/api/pass", this::createPass);
        auth("PUT", "/api/pass/{}", this::editPass);
        auth("DELETE", "/api/pass/{}", this::deletePass);
        // trusted persons
        auth("GET", "/api/confidances", this::trustedPersonList);
        auth("POST", "/api/confidances", this::createTrustedPerson);
        auth("GET", "/api/address", r -> collection(new TreeMap<>(addresses).values().stream()));
        auth("GET", "/api/tenant", r -> collection(new TreeMap<>(tenants).values().stream()));
        // requests
        auth("GET", "/api/request/my-requests", r -> page(r, ownRequests(r.user), true, q -> requestView(q, r.user)));
        auth("POST", "/api/request/create", this::createRequest);
        auth("GET", "/api/request/{}/list", this::objectRequests);
        auth("GET", "/api/request/{}/messages", this::messages);
        auth("POST", "/api/request/{}/messages", this::sendMessage);
        auth("POST", "/api/request/{}/read-messages", this::readMessages);
        auth("GET", "/api/request/{}", r -> fullRequestView(found(requests, r.param(0), "Request"), r.user));
        // objects and cabinets
        auth("GET", "/api/object", r -> page(r, objects.values(), false, StubServer::objectView));
        auth("GET", "/api/object/available", this::availableObjects);
        auth("GET", "/api/object/{}", r -> objectView(found(objects, r.param(0), "Object")));
        auth("GET", "/api/cabinet", r -> page(r, cabinets.values(), false, StubServer::objectView));
        // access-device events and history
        auth("GET", "/api/access-device/events", r -> page(r, events.values(), true, StubServer::eventView));
        auth("POST", "/api/access-device/events/data", this::addEventData);
        auth("GET", "/api/access-device/events/{}", r -> eventView(found(events, r.param(0), "Access-device event")));
        auth("GET", "/api/history", r -> page(r, history.values(), true, h -> pick(h, "displayName", "date")));
    }

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private record Route(String method, String[] parts, boolean open, Handler handler) {
        List<String> match(String[] path) {
            if (path.length != parts.length) return null;
            List<String> params = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("{}")) params.add(path[i]);
                else if (!parts[i].equals(path[i])) return null;
            }
            return params;
        }
    }

    private void open(String method, String path, Handler h) {
        routes.add(new Route(method, path.split("/"), true, h));
    }

    private void auth(String method, String path, Handler h) {
        routes.add(new Route(method, path.split("/"), false, h));
    }

    /** One call, as read off the exchange. */
    private static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        List<String> params = List.of();
        ObjectNode session;
        ObjectNode user;
        private ObjectNode json;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase();
            String p = ex.getRequestURI().getPath();
            this.path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int eq = kv.indexOf('=');
                    String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
                    query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
            this.body = ex.getRequestBody().readAllBytes();
        }

        String param(int i) {
            return params.get(i);
        }

        ObjectNode json() {
            if (json == null) {
                if (body.length == 0) return json = obj();
                JsonNode n;
                try {
                    n = MAPPER.readTree(body);
                } catch (IOException e) {
                    throw bad("The request body is not valid JSON");
                }
                if (n == null || !n.isObject()) throw bad("The request body must be a JSON object");
                json = (ObjectNode) n;
            }
            return json;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static ApiError bad(String message) {
        return new ApiError(400, message);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = JSON;
        byte[] out;
        String what = ex.getRequestMethod() + " " + ex.getRequestURI();
        calls.add(what);
        try {
            Req r = new Req(ex);
            Object result;
            synchronized (lock) {
                result = dispatch(r);
            }
            if (result instanceof StoredFile f) {
                type = f.contentType();
                out = f.bytes();
            } else {
                out = MAPPER.writeValueAsBytes(result);
            }
        } catch (ApiError e) {
            status = e.status;
            out = MAPPER.writeValueAsBytes(message(e.getMessage()));
            if (status == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"stub\"");
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = MAPPER.writeValueAsBytes(message("Internal error: " + e));
        }
        System.out.println("[stub] " + what + " -> " + status);
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Req r) throws Exception {
        String[] path = r.path.split("/");
        for (Route route : routes) {
            if (!route.method().equals(r.method)) continue;
            List<String> params = route.match(path);
            if (params == null) continue;
            r.params = params;
            if (!route.open()) authenticate(r);
            return route.handler().handle(r);
        }
        throw new ApiError(404, "No such endpoint: " + r.method + " " + r.path);
    }

    private void authenticate(Req r) {
        String h = r.header("Authorization");
        String token = h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : "";
        if (token.isEmpty()) throw new ApiError(401, MSG_UNAUTHORIZED);
        ObjectNode s = sessions.values().stream().filter(x -> token.equals(text(x, "token"))).findFirst()
                .orElseThrow(() -> new ApiError(401, MSG_UNAUTHORIZED));
        if (s.path("tokenExpiresAt").asLong() <= System.currentTimeMillis()) throw new ApiError(401, MSG_TOKEN_EXPIRED);
        r.session = s;
        r.user = users.get(text(s, "userId"));
        if (r.user == null) throw new ApiError(401, MSG_UNAUTHORIZED);
    }

    // ================= users, login, registration =================

    private JsonNode checkLogin(Req r) {
        String phone = phone(r.json(), "phone");
        String state = pendingUsers.containsKey(phone) ? "register-with-password"
                : userByPhone(phone) != null ? "is-registered" : "register-with-sms";
        return obj().put("state", state);
    }

    private JsonNode authorize(Req r) {
        ObjectNode b = r.json();
        String phone = phone(b, "phone");
        String password = reqStr(b, "password");
        ObjectNode u = userByPhone(phone);
        if (u == null) throw bad(pendingUsers.containsKey(phone) ? MSG_FINISH_REGISTRATION : MSG_UNKNOWN_PHONE);
        if (!password.equals(text(u, "password"))) throw bad(MSG_WRONG_PASSWORD);
        ObjectNode s = obj().put("id", newId("session")).put("userId", text(u, "id"));
        s.set("device", b.path("device").isObject() ? b.get("device").deepCopy() : obj());
        s.put("allowNotifications", true).putNull("notifyId");
        issueTokens(s);
        sessions.put(text(s, "id"), s);
        return authView(s);
    }

    private JsonNode refreshToken(Req r) {
        ObjectNode b = r.json();
        String userId = text(b, "userId"), refresh = text(b, "refreshToken");
        ObjectNode s = refresh == null || refresh.isEmpty() ? null : sessions.values().stream()
                .filter(x -> refresh.equals(text(x, "refreshToken")) && text(x, "userId").equals(userId))
                .findFirst().orElse(null);
        if (s == null) throw new ApiError(403, MSG_UNKNOWN_REFRESH_TOKEN);
        issueTokens(s); // the old refresh token stops working
        return authView(s);
    }

    private JsonNode emulateExpiredToken(Req r) {
        r.session.put("tokenExpiresAt", 0L);
        return message("The current token has expired");
    }

    private void issueTokens(ObjectNode s) {
        s.put("token", randomToken()).put("refreshToken", randomToken())
                .put("tokenExpiresAt", System.currentTimeMillis() + TOKEN_TTL_MILLIS);
    }

    private static ObjectNode authView(ObjectNode s) {
        return pick(s, "token", "refreshToken", "userId");
    }

    private JsonNode registrationTokenSms(Req r) {
        ObjectNode b = r.json();
        String phone = phone(b, "phone");
        if (userByPhone(phone) != null) throw bad(MSG_ALREADY_REGISTERED);
        String code = text(b, "code");
        if (code == null) {
            sendSms(phone);
            return message("A code was sent to " + phone);
        }
        checkCode(phone, code);
        return obj().put("id", registrationFor(phone, "sms"));
    }

    private JsonNode registrationTokenPassword(Req r) {
        ObjectNode b = r.json();
        String phone = phone(b, "phone");
        String password = reqStr(b, "password");
        ObjectNode pending = pendingUsers.get(phone);
        if (pending == null) {
            throw bad(userByPhone(phone) != null ? MSG_ALREADY_REGISTERED : "No one-time password was given to this phone number");
        }
        if (!password.trim().equals(text(pending, "oneTimePassword"))) throw bad(MSG_WRONG_ONE_TIME_PASSWORD);
        return obj().put("id", registrationFor(phone, "password"));
    }

    private String registrationFor(String phone, String kind) {
        for (ObjectNode reg : registrations.values()) {
            if (phone.equals(text(reg, "phone")) && kind.equals(text(reg, "kind"))) return text(reg, "id");
        }
        String id = newId("reg");
        registrations.put(id, obj().put("id", id).put("phone", phone).put("kind", kind));
        return id;
    }

    private JsonNode finishRegistration(Req r) {
        ObjectNode b = r.json();
        String regId = reqStr(b, "id");
        ObjectNode reg = registrations.get(regId);
        if (reg == null) throw bad("Unknown registration id: " + regId);
        String password = reqStr(b, "newPassword");
        if (!password.equals(reqStr(b, "repeatPassword"))) throw bad("The passwords do not match");
        JsonNode pd = b.get("personalData");
        if (pd == null || !pd.isObject()) throw bad("Missing field: personalData");
        String phone = text(reg, "phone");
        if (userByPhone(phone) != null) throw bad(MSG_ALREADY_REGISTERED);
        ObjectNode pending = pendingUsers.get(phone);
        String first = pending == null ? "" : text(pending, "firstName");
        String last = pending == null ? "" : text(pending, "lastName");
        String type = reqStr(pd, "type");
        switch (type) {
            case "idcard" -> requireFile(reqStr(pd, "idCardIdentifier"));
            case "manually" -> {
                requireFile(reqStr(pd, "photo"));
                first = reqStr(pd, "firstName");
                last = reqStr(pd, "lastName");
            }
            default -> throw bad("Unknown personalData type: " + type);
        }
        String role = pending == null ? "user" : text(pending, "role");
        String objectId = pending == null ? null : text(pending, "objectId");
        ObjectNode u = newUser(newId("user"), phone, password, first, last, text(pd, "email"), role, objectId);
        u.set("personalData", pd.deepCopy());
        registrations.remove(regId);
        pendingUsers.remove(phone);
        smsCodes.remove(phone);
        return obj().put("id", text(u, "id"));
    }

    private JsonNode registerBySms(Req r) {
        ObjectNode b = r.json();
        String phone = phone(b, "phone");
        String code = reqStr(b, "code");
        JsonNode user = b.get("user");
        if (user == null || !user.isObject()) throw bad("Missing field: user");
        if (userByPhone(phone) != null) throw bad(MSG_ALREADY_REGISTERED);
        checkCode(phone, code);
        ObjectNode u = newUser(newId("user"), phone, reqStr(user, "password"), reqStr(user, "firstName"),
                reqStr(user, "lastName"), text(user, "email"), "user", null);
        smsCodes.remove(phone);
        pendingUsers.remove(phone);
        return obj().put("id", text(u, "id"));
    }

    /** One URL, three steps: {phone} sends a code, {phone, code} checks it, {phone, code, password} sets the password. */
    private JsonNode restorePassword(Req r) {
        ObjectNode b = r.json();
        String phone = phone(b, "phone");
        ObjectNode u = userByPhone(phone);
        if (u == null) throw bad(MSG_UNKNOWN_PHONE);
        String code = text(b, "code"), password = text(b, "password");
        if (code == null) {
            sendSms(phone);
            return message("A code was sent to " + phone);
        }
        checkCode(phone, code);
        if (password == null) return message("The code is correct");
        if (password.isBlank()) throw bad("Missing field: password");
        u.put("password", password);
        smsCodes.remove(phone);
        return message("The password was changed");
    }

    private void sendSms(String phone) {
        smsCodes.put(phone, smsCode);
        System.out.println("SMS to " + phone + ": code " + smsCode);
        System.out.flush();
    }

    private void checkCode(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (sent == null) throw bad(MSG_NO_CODE);
        if (!sent.equals(code.trim())) throw bad(MSG_WRONG_CODE);
    }

    private ObjectNode newUser(String id, String phone, String password, String first, String last,
                               String email, String role, String objectId) {
        ObjectNode u = obj().put("id", id).put("phone", phone).put("password", password)
                .put("firstName", first == null ? "" : first).put("lastName", last == null ? "" : last)
                .putNull("patronymic").put("email", blankToNull(email)).put("objectId", objectId)
                .put("role", role).put("canCreatePasses", !"user".equals(role));
        users.put(id, u);
        return u;
    }

    private ObjectNode userByPhone(String phone) {
        return users.values().stream().filter(u -> phone.equals(text(u, "phone"))).findFirst().orElse(null);
    }

    private ObjectNode profileView(ObjectNode u, ObjectNode session) {
        ObjectNode o = pick(u, "id", "lastName", "firstName", "email", "objectId", "phone", "role");
        o.putObject("visibleOptions").put("canCreatePasses", u.path("canCreatePasses").asBoolean());
        o.putObject("currentDevice").put("allowNotifications", session.path("allowNotifications").asBoolean(true));
        String id = text(u, "id"), objectId = text(u, "objectId");
        int personal = 0, onObject = 0;
        for (ObjectNode q : requests.values()) {
            if (id.equals(text(q, "createdBy"))) personal += unread(q, id);
            else if (!"user".equals(text(u, "role")) && objectId != null && objectId.equals(text(q, "toObjectId"))) {
                onObject += unread(q, id);
            }
        }
        o.putObject("unreadRequestMessagesCount").put("onObject", onObject).put("personalRequests", personal);
        return o;
    }

    private JsonNode notificationSettings(Req r) {
        JsonNode v = r.json().get("allowNotifications");
        if (v == null || !v.isBoolean()) throw bad("Missing field: allowNotifications");
        r.session.put("allowNotifications", v.asBoolean());
        return message("Saved");
    }

    private JsonNode registerNotifications(Req r) {
        r.session.put("notifyId", reqStr(r.json(), "notifyId"));
        return message("Saved");
    }

    private JsonNode patchProfile(Req r) {
        ObjectNode b = r.json(), u = r.user;
        String id = text(b, "id");
        if (id != null && !id.isEmpty() && !id.equals(text(u, "id"))) throw bad("You can edit only your own profile");
        for (String f : List.of("firstName", "lastName", "email")) {
            if (b.hasNonNull(f)) u.put(f, b.get(f).asText());
        }
        if (b.hasNonNull("phone")) {
            String phone = phone(b, "phone");
            ObjectNode other = userByPhone(phone);
            if (other != null && other != u) throw bad("This phone number belongs to another user");
            u.put("phone", phone);
        }
        return profileView(u, r.session);
    }

    private static ObjectNode employeeView(ObjectNode e) {
        return pick(e, "id", "firstName", "lastName", "patronymic");
    }

    private static ObjectNode vehicleView(ObjectNode v) {
        return pick(v, "id", "plateNumber", "modelName", "notes", "user");
    }

    private static ObjectNode objectView(ObjectNode o) {
        return pick(o, "id", "name");
    }

    private String fullName(String userId) {
        ObjectNode p = users.containsKey(userId) ? users.get(userId) : employees.get(userId);
        return p == null ? userId : (text(p, "lastName") + " " + text(p, "firstName")).trim();
    }

    // ================= files =================

    private JsonNode upload(Req r, boolean pdf) {
        Part f = multipart(r).stream().filter(p -> p.name().equals("file")).findFirst()
                .orElseThrow(() -> bad("Missing multipart part: file"));
        if (f.data().length == 0) throw bad("The file is empty");
        String ct = f.contentType() == null ? "" : f.contentType().toLowerCase();
        String fn = f.fileName() == null ? "" : f.fileName().toLowerCase();
        if (pdf && !ct.contains("pdf") && !fn.endsWith(".pdf")) throw bad("Expected a PDF file");
        if (!pdf && !ct.startsWith("image/") && !fn.matches(".*\\.(jpe?g|png)")) throw bad("Expected an image file");
        return obj().put("fileName", storeFile(f));
    }

    private Object getFile(Req r) {
        StoredFile f = files.get(r.param(0));
        if (f == null) throw new ApiError(404, "File not found: " + r.param(0));
        return f;
    }

    private String storeFile(Part p) {
        String fn = p.fileName() == null ? "" : p.fileName();
        String ct = p.contentType() == null ? "application/octet-stream" : p.contentType();
        int dot = fn.lastIndexOf('.');
        String ext = dot >= 0 && fn.substring(dot).matches("\\.[A-Za-z0-9]{1,5}") ? fn.substring(dot).toLowerCase()
                : ct.contains("pdf") ? ".pdf" : ct.contains("png") ? ".png" : ct.startsWith("image/") ? ".jpg" : ".bin";
        String name = newId("file") + ext;
        files.put(name, new StoredFile(ct, p.data()));
        return name;
    }

    private void requireFile(String name) {
        if (!files.containsKey(name)) throw bad("Unknown file: " + name + " (upload it first)");
    }

    private record Part(String name, String fileName, String contentType, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** Parses a multipart/form-data body; the boundary comes from Content-Type, or from the body's first line. */
    private static List<Part> multipart(Req r) {
        byte[] body = r.body;
        String boundary = headerParams(r.header("Content-Type")).get("boundary");
        if (boundary == null) {
            int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (body.length < 2 || body[0] != '-' || body[1] != '-' || eol < 0) throw bad("Expected a multipart/form-data body");
            boundary = new String(body, 2, eol - 2, StandardCharsets.ISO_8859_1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        if (pos < 0) throw bad("Malformed multipart body");
        pos += delim.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headerStart = pos + 2; // skip CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0) throw bad("Malformed multipart body");
            int end = indexOf(body, nextDelim, headerEnd + 4);
            if (end < 0) throw bad("Malformed multipart body");
            Map<String, String> disposition = new HashMap<>();
            String contentType = null;
            for (String line : new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
                if (name.equalsIgnoreCase("Content-Disposition")) disposition.putAll(headerParams(value));
                else if (name.equalsIgnoreCase("Content-Type")) contentType = value;
            }
            if (disposition.get("name") != null) {
                parts.add(new Part(disposition.get("name"), disposition.get("filename"), contentType,
                        Arrays.copyOfRange(body, headerEnd + 4, end)));
            }
            pos = end + nextDelim.length;
        }
        return parts;
    }

    /** `form-data; name="x"; filename=y.jpg` -> {name: x, filename: y.jpg} (quotes optional, names lower-cased). */
    private static Map<String, String> headerParams(String value) {
        Map<String, String> out = new HashMap<>();
        if (value == null) return out;
        for (String piece : value.split("[;,]")) {
            int eq = piece.indexOf('=');
            if (eq < 0) continue;
            String v = piece.substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            out.put(piece.substring(0, eq).trim().toLowerCase(), v);
        }
        return out;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String partText(List<Part> parts, String name) {
        return parts.stream().filter(p -> p.name().equals(name)).findFirst().map(Part::text).orElse(null);
    }

    // ================= passes =================

    private static final String[] PASS_FIELDS = {"id", "createdAt", "updatedAt", "userId", "objectId", "cabinetId",
            "name", "comment", "tags", "visitTime", "beginTime", "endTime", "lifeType", "status", "plateNumber"};

    private static ObjectNode passView(ObjectNode p) {
        return pick(p, PASS_FIELDS);
    }

    private static ObjectNode fullPassView(ObjectNode p) {
        ObjectNode o = passView(p);
        o.set("history", p.get("history").deepCopy());
        return o;
    }

    private JsonNode myPasses(Req r) {
        String me = text(r.user, "id");
        List<ObjectNode> mine = passes.values().stream()
                .filter(p -> me.equals(text(p, "createdBy")) || me.equals(text(p, "userId"))).toList();
        return page(r, mine, true, StubServer::passView);
    }

    private JsonNode createPass(Req r) {
        ObjectNode p = obj().put("id", newId("pass"));
        fillPass(p, r.json());
        String now = iso(Instant.now());
        p.put("createdAt", now).put("updatedAt", now).putNull("visitTime").put("createdBy", text(r.user, "id"));
        p.putArray("history");
        addPassStatus(p, "created", now, newId("hist"));
        passes.put(text(p, "id"), p);
        return fullPassView(p);
    }

    private JsonNode editPass(Req r) {
        ObjectNode p = found(passes, r.param(0), "Pass");
        if ("closed".equals(text(p, "status"))) throw bad("A closed pass cannot be changed");
        ObjectNode copy = p.deepCopy();
        fillPass(copy, r.json()); // validate on a copy, so a refused edit changes nothing
        p.setAll(copy);
        p.put("updatedAt", iso(Instant.now()));
        return fullPassView(p);
    }

    private JsonNode closePass(Req r) {
        ObjectNode p = found(passes, reqStr(r.json(), "passId"), "Pass");
        if ("closed".equals(text(p, "status"))) throw bad("The pass is already closed");
        String now = iso(Instant.now());
        p.put("updatedAt", now);
        addPassStatus(p, "closed", now, newId("hist"));
        return fullPassView(p);
    }

    private JsonNode deletePass(Req r) {
        found(passes, r.param(0), "Pass");
        passes.remove(r.param(0));
        return message("The pass was deleted");
    }

    /** Checks and copies the fields that the app's create and edit calls send. */
    private void fillPass(ObjectNode p, ObjectNode b) {
        String objectId = reqStr(b, "objectId");
        if (!objects.containsKey(objectId)) throw bad("Unknown object: " + objectId);
        String cabinetId = reqStr(b, "cabinetId");
        ObjectNode cabinet = cabinets.get(cabinetId);
        if (cabinet == null) throw bad("Unknown cabinet: " + cabinetId);
        if (!objectId.equals(text(cabinet, "objectId"))) throw bad("The cabinet is not in the chosen object");
        String lifeType = enumValue(b, "lifeType", "once", "period");
        String passType = enumValue(b, "passType", "employee", "vehicle");
        String userId = text(b, "userId");
        if (userId == null || userId.isBlank()) throw bad("Choose a person or a vehicle for the pass");
        if (!users.containsKey(userId) && !employees.containsKey(userId)) throw bad("Unknown user: " + userId);
        String plate = blankToNull(text(b, "plateNumber"));
        if ("vehicle".equals(passType) && plate == null) throw bad("Missing field: plateNumber");
        if (plate != null && vehicles.values().stream().noneMatch(
                v -> plate.equals(text(v, "plateNumber")) && objectId.equals(text(v, "objectId")))) {
            throw bad("No vehicle with plate number " + plate + " in this object");
        }
        Instant begin = b.hasNonNull("beginTime") ? date(b, "beginTime") : Instant.now();
        Instant end;
        if (b.hasNonNull("endTime")) end = date(b, "endTime");
        else if (lifeType.equals("period")) throw bad("A period pass needs an end time");
        else end = begin.plus(1, ChronoUnit.DAYS); // the models require an end; a one-time pass lasts a day
        if (end.isBefore(begin)) throw bad("The pass ends before it begins");
        // The server names a pass left unnamed after its guest: the vehicle's plate or the person.
        String name = blankToNull(text(b, "name")) == null ? (plate != null ? plate : fullName(userId)) : text(b, "name");
        p.put("userId", userId).put("objectId", objectId).put("cabinetId", cabinetId).put("name", name)
                .put("comment", textOr(b, "comment", "")).put("beginTime", iso(begin)).put("endTime", iso(end))
                .put("lifeType", lifeType).put("passType", passType).put("plateNumber", plate);
        p.set("tags", strings(b, "tags"));
        p.set("passedCheckpoints", b.path("passedCheckpoints").isArray() ? b.get("passedCheckpoints").deepCopy() : arr());
        if (!p.has("status")) p.put("status", "created");
    }

    private void addPassStatus(ObjectNode p, String status, String when, String historyId) {
        p.put("status", status);
        ((ArrayNode) p.get("history")).addObject().put("date", when).putObject("statuses").put("newStatus", status);
        String guest = text(p, "plateNumber") != null ? "vehicle " + text(p, "plateNumber") : fullName(text(p, "userId"));
        history.put(historyId, obj().put("id", historyId).put("displayName", "Pass for " + guest + ": " + status)
                .put("date", when).put("passId", text(p, "id")));
    }

    // ================= trusted persons =================

    private JsonNode trustedPersonList(Req r) {
        return collection(trustedPersons.values().stream()
                .sorted(Comparator.comparingLong((ObjectNode t) -> t.get("id").asLong()).reversed())
                .map(t -> pick(t, "id", "confidant", "expiresAt")));
    }

    /** The wrapping of the trusted-person calls: {"body": {"collection": [...]}}. */
    private static JsonNode collection(Stream<ObjectNode> items) {
        ArrayNode list = arr();
        items.forEach(list::add);
        ObjectNode o = obj();
        o.putObject("body").set("collection", list);
        return o;
    }

    private JsonNode createTrustedPerson(Req r) {
        ObjectNode b = r.json();
        long addressId = number(b, "addressId"), tenantId = number(b, "tenantId");
        if (!addresses.containsKey(addressId)) throw bad("Unknown address: " + addressId);
        if (!tenants.containsKey(tenantId)) throw bad("Unknown tenant: " + tenantId);
        JsonNode c = b.get("confidant");
        if (c == null || !c.isObject()) throw bad("Missing field: confidant");
        Instant starts = date(b, "startsAt"), expires = date(b, "expiresAt");
        if (expires.isBefore(starts)) throw bad("The end is before the start");
        String last = textOr(c, "lastName", ""), first = textOr(c, "firstName", ""), middle = textOr(c, "middleName", "");
        String name = String.join(" ", List.of(last, first, middle)).trim().replaceAll(" +", " ");
        if (name.isEmpty()) throw bad("Missing field: confidant.lastName");
        long id = seq.incrementAndGet();
        ObjectNode t = obj().put("id", id);
        t.putObject("confidant").put("id", seq.incrementAndGet()).put("name", name).put("lastName", last)
                .put("firstName", first).put("middleName", middle).put("phone", normalizePhone(textOr(c, "phone", "")));
        t.put("expiresAt", localDateTime(expires)).put("startsAt", iso(starts)).put("addressId", addressId)
                .put("tenantId", tenantId).put("createdBy", text(r.user, "id"));
        trustedPersons.put(id, t);
        return pick(t, "id", "confidant", "expiresAt");
    }

    // ================= requests and chat =================

    private List<ObjectNode> ownRequests(ObjectNode user) {
        String me = text(user, "id");
        return requests.values().stream().filter(q -> me.equals(text(q, "createdBy"))).toList();
    }

    private JsonNode objectRequests(Req r) {
        String objectId = found(objects, r.param(0), "Object").get("id").asText();
        List<ObjectNode> list = requests.values().stream().filter(q -> objectId.equals(text(q, "toObjectId"))).toList();
        return page(r, list, true, q -> requestView(q, r.user));
    }

    private ObjectNode requestView(ObjectNode q, ObjectNode viewer) {
        ObjectNode o = pick(q, "id", "name", "phone", "title", "type", "status", "createdAt");
        o.put("unreadedMessages", unread(q, text(viewer, "id")));
        return o;
    }

    private ObjectNode fullRequestView(ObjectNode q, ObjectNode viewer) {
        ObjectNode o = pick(q, "id", "toObjectId", "data", "type", "name", "status", "history");
        o.put("unreadedMessages", unread(q, text(viewer, "id")));
        return o;
    }

    /** Messages of the request that others wrote and nobody has read yet. */
    private int unread(ObjectNode q, String viewerId) {
        String id = text(q, "id");
        return (int) requestMessages.values().stream().filter(m -> id.equals(text(m, "requestId"))
                && !viewerId.equals(text(m, "fromUserId")) && !m.path("isReaded").asBoolean()).count();
    }

    private JsonNode createRequest(Req r) {
        ObjectNode b = r.json();
        String type = enumValue(b, "type", "create_pass", "freeform", "create_once_guest_pass_by_idcard");
        String toObjectId = reqStr(b, "toObjectId");
        if (!objects.containsKey(toObjectId)) throw bad("Unknown object: " + toObjectId);
        ObjectNode data = requestData(type, b.get("data"));
        String now = iso(Instant.now());
        String title = switch (type) {
            case "freeform" -> text(data, "topic");
            case "create_pass" -> text(data, "name").isBlank() ? "Pass request" : "Pass request: " + text(data, "name");
            default -> "Guest pass request";
        };
        ObjectNode q = obj().put("id", newId("req")).put("toObjectId", toObjectId).put("type", type).put("status", "created")
                .put("name", fullName(text(r.user, "id"))).put("phone", text(r.user, "phone")).put("title", title)
                .put("createdAt", now).put("createdBy", text(r.user, "id")).put("userId", blankToNull(text(b, "userId")));
        q.set("data", data);
        q.putArray("history").addObject().put("date", now).putObject("statuses").put("newStatus", "created");
        requests.put(text(q, "id"), q);
        return obj().put("id", text(q, "id"));
    }

    /** The stored `data` carries `type`, which the app's RequestData reads to pick its subtype. */
    private ObjectNode requestData(String type, JsonNode d) {
        if (d == null || !d.isObject()) throw bad("Missing field: data");
        ObjectNode out = obj().put("type", type);
        switch (type) {
            case "freeform" -> out.put("topic", reqStr(d, "topic")).put("message", reqStr(d, "message"));
            case "create_pass" -> {
                if (!d.hasNonNull("name")) throw bad("Missing field: data.name");
                Instant begin = d.hasNonNull("beginTime") ? date(d, "beginTime") : Instant.now();
                Instant end = d.hasNonNull("endTime") ? date(d, "endTime") : null;
                if (end != null && end.isBefore(begin)) throw bad("The pass ends before it begins");
                out.put("name", d.get("name").asText()).put("comment", textOr(d, "comment", ""))
                        .put("beginTime", iso(begin)).put("endTime", end == null ? null : iso(end))
                        .put("lifeType", enumValue(d, "lifeType", "once", "period"))
                        .put("plateNumber", blankToNull(text(d, "plateNumber")));
                out.set("tags", strings(d, "tags"));
                String cabinetId = text(d, "cabinetId");
                if (cabinetId != null) {
                    if (!cabinets.containsKey(cabinetId)) throw bad("Unknown cabinet: " + cabinetId);
                    out.put("cabinetId", cabinetId);
                }
                if (d.hasNonNull("passType")) out.put("passType", enumValue(d, "passType", "employee", "vehicle"));
            }
            default -> {
                for (String f : List.of("phone", "comment", "organization", "plateNumber")) out.put(f, text(d, f));
            }
        }
        return out;
    }

    private JsonNode messages(Req r) {
        String id = found(requests, r.param(0), "Request").get("id").asText();
        List<ObjectNode> list = requestMessages.values().stream().filter(m -> id.equals(text(m, "requestId"))).toList();
        return page(r, list, true, StubServer::messageView);
    }

    private static ObjectNode messageView(ObjectNode m) {
        return pick(m, "id", "createdAt", "text", "userName", "isReaded", "fromUserId");
    }

    private JsonNode sendMessage(Req r) {
        String requestId = found(requests, r.param(0), "Request").get("id").asText();
        String text = reqStr(r.json(), "text");
        ObjectNode m = addMessage(newId("msg"), requestId, text(r.user, "id"), text, Instant.now());
        return messageView(m);
    }

    private ObjectNode addMessage(String id, String requestId, String fromUserId, String text, Instant when) {
        ObjectNode m = obj().put("id", id).put("requestId", requestId).put("createdAt", iso(when)).put("text", text)
                .put("userName", fullName(fromUserId)).put("isReaded", false).put("fromUserId", fromUserId);
        requestMessages.put(id, m);
        return m;
    }

    /** Marks the listed messages of the request as read, except the caller's own. */
    private JsonNode readMessages(Req r) {
        String requestId = found(requests, r.param(0), "Request").get("id").asText();
        JsonNode ids = r.json().get("messageIds");
        if (ids == null || !ids.isArray()) throw bad("Missing field: messageIds");
        String me = text(r.user, "id");
        int marked = 0;
        for (JsonNode id : ids) {
            ObjectNode m = requestMessages.get(id.asText());
            if (m != null && requestId.equals(text(m, "requestId")) && !me.equals(text(m, "fromUserId"))) {
                m.put("isReaded", true);
                marked++;
            }
        }
        return message(marked + " message(s) marked as read");
    }

    // ================= objects, events =================

    private JsonNode availableObjects(Req r) {
        String objectId = text(r.user, "objectId");
        Collection<ObjectNode> list = objectId != null && objects.containsKey(objectId)
                ? List.of(objects.get(objectId)) : objects.values();
        return page(r, list, false, StubServer::objectView);
    }

    private static ObjectNode eventView(ObjectNode e) {
        return pick(e, "id", "createdAt", "checkpoint", "extra", "additionalData");
    }

    private JsonNode addEventData(Req r) {
        List<Part> parts = multipart(r);
        String eventId = partText(parts, "accessDeviceEventId");
        if (eventId == null || eventId.isBlank()) throw bad("Missing field: accessDeviceEventId");
        ObjectNode event = events.get(eventId.trim());
        if (event == null) throw bad("Unknown access-device event: " + eventId);
        String description = blankToNull(partText(parts, "description"));
        List<Part> photos = parts.stream().filter(p -> p.name().equals("files") && p.data().length > 0).toList();
        if (description == null && photos.isEmpty()) throw bad("Give a description or photos");
        ArrayNode names = arr();
        photos.forEach(p -> names.add(storeFile(p)));
        ObjectNode entry = ((ArrayNode) event.get("additionalData")).addObject()
                .put("createdAt", iso(Instant.now())).put("description", description);
        entry.set("photos", names);
        return eventView(event);
    }

    // ================= paging and JSON helpers =================

    /** {"data": [...]}: `filter` narrows by field values, then `limit` and `page` (from 1) cut a page. */
    private ObjectNode page(Req r, Collection<ObjectNode> items, boolean newestFirst, Function<ObjectNode, JsonNode> view) {
        long limit = queryNumber(r, "limit", 20), page = queryNumber(r, "page", 1);
        if (limit < 1 || page < 1) throw bad("limit and page must be 1 or more");
        Map<String, String> filter = new LinkedHashMap<>();
        String rawFilter = r.query.get("filter");
        if (rawFilter != null && !rawFilter.isBlank()) {
            try {
                JsonNode f = MAPPER.readTree(rawFilter);
                if (!f.isObject()) throw bad("filter must be a JSON object");
                for (Iterator<Map.Entry<String, JsonNode>> it = f.fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> e = it.next();
                    if (!e.getValue().isNull()) filter.put(e.getKey(), e.getValue().asText());
                }
            } catch (IOException e) {
                throw bad("filter is not valid JSON");
            }
        }
        Comparator<ObjectNode> order = Comparator.comparingLong(StubServer::seqOf);
        List<ObjectNode> list = items.stream()
                .filter(i -> filter.entrySet().stream().allMatch(e -> e.getValue().equals(text(i, e.getKey()))))
                .sorted(newestFirst ? order.reversed() : order).collect(Collectors.toList());
        ArrayNode data = arr();
        long from = (page - 1) * limit;
        for (long i = from; i < list.size() && i < from + limit; i++) data.add(view.apply(list.get((int) i)));
        ObjectNode o = obj();
        o.set("data", data);
        return o;
    }

    private static long queryNumber(Req r, String name, long dflt) {
        String v = r.query.get(name);
        if (v == null || v.isBlank()) return dflt;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw bad(name + " must be a number");
        }
    }

    /** Creation order: ids end in a growing number ("pass-101"). */
    private static long seqOf(JsonNode n) {
        String id = n.path("id").asText();
        try {
            return Long.parseLong(id.substring(id.lastIndexOf('-') + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String newId(String prefix) {
        return prefix + "-" + seq.incrementAndGet();
    }

    private String randomToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static ObjectNode found(Map<String, ObjectNode> store, String id, String what) {
        ObjectNode n = store.get(id);
        if (n == null) throw new ApiError(404, what + " not found: " + id);
        return n;
    }

    private static ObjectNode obj() {
        return NODES.objectNode();
    }

    private static ArrayNode arr() {
        return NODES.arrayNode();
    }

    private static ObjectNode message(String text) {
        return obj().put("message", text);
    }

    /** A copy holding exactly these fields; a missing one becomes null. */
    private static ObjectNode pick(ObjectNode from, String... fields) {
        ObjectNode o = obj();
        for (String f : fields) o.set(f, from.hasNonNull(f) ? from.get(f).deepCopy() : NODES.nullNode());
        return o;
    }

    private static String text(JsonNode n, String field) {
        JsonNode v = n.get(field);
        return v == null || v.isNull() ? null : v.asText();
    }

    private static String textOr(JsonNode n, String field, String dflt) {
        String v = text(n, field);
        return v == null ? dflt : v;
    }

    private static String blankToNull(String s) {
        return s == null || s.isBlank() ? null : s;
    }

    private static String reqStr(JsonNode b, String field) {
        JsonNode v = b.get(field);
        if (v == null || v.isNull() || !v.isValueNode() || v.asText().isBlank()) throw bad("Missing field: " + field);
        return v.asText();
    }

    private static long number(JsonNode b, String field) {
        JsonNode v = b.get(field);
        if (v == null || v.isNull()) throw bad("Missing field: " + field);
        if (v.canConvertToLong()) return v.asLong();
        try {
            return Long.parseLong(v.asText().trim());
        } catch (NumberFormatException e) {
            throw bad(field + " must be a number");
        }
    }

    private static String enumValue(JsonNode b, String field, String... allowed) {
        String v = reqStr(b, field);
        if (!Arrays.asList(allowed).contains(v)) throw bad(field + " must be one of " + String.join(", ", allowed) + ", not " + v);
        return v;
    }

    private static ArrayNode strings(JsonNode b, String field) {
        JsonNode v = b.get(field);
        ArrayNode out = arr();
        if (v == null || v.isNull()) return out;
        if (!v.isArray()) throw bad(field + " must be a list");
        v.forEach(x -> out.add(x.asText()));
        return out;
    }

    private static String normalizePhone(String s) {
        return s.replaceAll("\\D", "");
    }

    private static String phone(JsonNode b, String field) {
        String p = normalizePhone(reqStr(b, field));
        if (p.isEmpty()) throw bad("Missing field: " + field);
        return p;
    }

    /** Reads a date in any usual form: ISO-8601 with or without offset, "yyyy-MM-dd HH:mm:ss", epoch millis. */
    private static Instant date(JsonNode b, String field) {
        JsonNode v = b.get(field);
        if (v == null || v.isNull()) throw bad("Missing field: " + field);
        if (v.isNumber()) return Instant.ofEpochMilli(v.asLong());
        String s = v.asText().trim();
        if (s.matches("-?\\d{9,}")) return Instant.ofEpochMilli(Long.parseLong(s));
        for (DateTimeFormatter f : OFFSET_IN) {
            try {
                return OffsetDateTime.parse(s, f).toInstant();
            } catch (DateTimeParseException ignored) {
            }
        }
        for (DateTimeFormatter f : LOCAL_IN) {
            try {
                return LocalDateTime.parse(s, f).atZone(ZoneId.systemDefault()).toInstant();
            } catch (DateTimeParseException ignored) {
            }
        }
        try {
            return LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault()).toInstant();
        } catch (DateTimeParseException e) {
            throw bad(field + " is not a date: " + s);
        }
    }

    private static String iso(Instant t) {
        return ISO_OUT.format(t.truncatedTo(ChronoUnit.MILLIS));
    }

    private static String localDateTime(Instant t) {
        return LOCAL_OUT.format(t.atZone(ZoneId.systemDefault()));
    }

    // ================= seed =================

    private void seed() {
        Instant now = Instant.now();
        objects.put(OBJECT_ID, obj().put("id", OBJECT_ID).put("name", OBJECT_NAME));
        cabinets.put(CABINET_ID, obj().put("id", CABINET_ID).put("name", CABINET_NAME).put("objectId", OBJECT_ID));

        newUser(USER_ID, USER_PHONE, USER_PASSWORD, "Anna", "Ivanova", "anna@example.com", "user", null)
                .put("canCreatePasses", true);
        newUser(ADMIN_ID, ADMIN_PHONE, ADMIN_PASSWORD, "Sergey", "Petrov", "admin@example.com", "administrator", OBJECT_ID);
        pendingUsers.put(ONE_TIME_PHONE, obj().put("phone", ONE_TIME_PHONE).put("oneTimePassword", ONE_TIME_PASSWORD)
                .put("firstName", "Dmitry").put("lastName", "Kuznetsov").put("role", "user").putNull("objectId"));

        employees.put(EMPLOYEE_ID, obj().put("id", EMPLOYEE_ID).put("firstName", "Pavel").put("lastName", "Sidorov")
                .put("patronymic", "Olegovich").put("objectId", OBJECT_ID));
        ObjectNode vehicle = obj().put("id", VEHICLE_ID).put("plateNumber", VEHICLE_PLATE).put("modelName", "Grey minivan")
                .put("notes", "Parks at entrance 2").put("objectId", OBJECT_ID);
        vehicle.putObject("user").put("id", USER_ID);
        vehicles.put(VEHICLE_ID, vehicle);

        String created = iso(now.minus(1, ChronoUnit.DAYS));
        ObjectNode pass = obj().put("id", PASS_ID).put("createdAt", created).put("updatedAt", created)
                .put("userId", USER_ID).put("objectId", OBJECT_ID).put("cabinetId", CABINET_ID).put("name", fullName(USER_ID))
                .put("comment", "Weekly visits").putNull("visitTime").put("beginTime", created)
                .put("endTime", iso(now.plus(7, ChronoUnit.DAYS))).put("lifeType", "period").put("passType", "employee")
                .putNull("plateNumber").put("createdBy", ADMIN_ID);
        pass.putArray("tags").add("guest");
        pass.putArray("passedCheckpoints");
        pass.putArray("history");
        addPassStatus(pass, "created", created, HISTORY_ID);
        passes.put(PASS_ID, pass);

        String asked = iso(now.minus(3, ChronoUnit.HOURS));
        ObjectNode request = obj().put("id", REQUEST_ID).put("toObjectId", OBJECT_ID).put("type", "freeform")
                .put("status", "created").put("name", fullName(USER_ID)).put("phone", USER_PHONE)
                .put("title", "Parking").put("createdAt", asked).put("createdBy", USER_ID).putNull("userId");
        request.putObject("data").put("type", "freeform").put("topic", "Parking")
                .put("message", "Can my guest park at entrance 2 tomorrow?");
        request.putArray("history").addObject().put("date", asked).putObject("statuses").put("newStatus", "created");
        requests.put(REQUEST_ID, request);
        addMessage(MESSAGE_ID, REQUEST_ID, ADMIN_ID, "Yes, entrance 2 is open for guests.", now.minus(2, ChronoUnit.HOURS));

        String seen = iso(now.minus(2, ChronoUnit.HOURS));
        ObjectNode event = obj().put("id", EVENT_ID).put("createdAt", seen).put("checkpoint", "Main gate");
        event.putObject("extra").put("plateNumber", VEHICLE_PLATE);
        event.putArray("additionalData").addObject().put("createdAt", seen).put("description", "Let in by the guard")
                .putArray("photos");
        events.put(EVENT_ID, event);

        ObjectNode trusted = obj().put("id", TRUSTED_PERSON_ID);
        trusted.putObject("confidant").put("id", 1L).put("name", "Smirnova Olga Ivanovna").put("lastName", "Smirnova")
                .put("firstName", "Olga").put("middleName", "Ivanovna").put("phone", "77011112233");
        trusted.put("expiresAt", localDateTime(now.plus(30, ChronoUnit.DAYS))).put("startsAt", iso(now))
                .put("addressId", 1L).put("tenantId", 1L).put("createdBy", USER_ID);
        trustedPersons.put(TRUSTED_PERSON_ID, trusted);

        ObjectNode address = obj().put("id", ADDRESS_ID).put("city", "Almaty").put("street", "Abay Avenue").put("house", "10")
                .put("building", "").put("block", "").put("office", "101").put("name", ADDRESS_NAME);
        address.putArray("tenants").addObject().put("id", TENANT_ID).put("name", TENANT_NAME);
        address.putObject("object").put("id", 1L).put("name", OBJECT_NAME);
        addresses.put(ADDRESS_ID, address);
        ObjectNode tenant = obj().put("id", TENANT_ID).put("name", TENANT_NAME).put("phone", USER_PHONE)
                .put("email", "anna@example.com").put("isBlocked", false);
        tenant.putArray("groups").addObject().put("id", 1L).put("name", "Tenants");
        tenant.putArray("addresses").addObject().put("id", ADDRESS_ID).put("name", ADDRESS_NAME).put("objectId", 1L)
                .put("isBlocked", false);
        tenants.put(TENANT_ID, tenant);
    }
}
