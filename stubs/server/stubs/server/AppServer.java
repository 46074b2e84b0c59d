// Stand-in for the app's backend server (which can't be had): speaks the app's protocol for real
// on 127.0.0.1 (SM2 key exchange, signed and encrypted envelopes) and keeps real state (device
// keys, accounts, codes, sessions), so the app's start and sign-in run against it in tests.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Usage: {@code AppServer server = new AppServer(); server.start(18080); ... server.stop();}
 *
 * <p>POST /v1/posmerapp/getClientPrivateKey.do takes plain JSON; every other POST
 * /v1/posmerapp/&lt;service&gt;.do takes the envelope {deviceNo, token?, osType, appVersion,
 * sessionId?, reqData?, sign} and answers {code, message, data?, sign}. GET serves the web pages
 * the app links to and files added with {@link #putFile}. Anything else is 404.
 */
public class AppServer {

    /** The server's SM2 public key; res/values/config.xml (server_public_key) holds the same. */
    public static final String PUBLIC_KEY = "0401a5139158c4873077e7c78d6cd8a12e035e9c35a8a51a14a3d87c93b9cfac6eb221bf6d40988967235c092e4262b91939f80dce067cffee3cf078bcb44f86be";
    /** The stand-in's own SM2 private key (hex d). */
    private static final String PRIVATE_KEY = "e0451316d813e270b8cf38bdcb0c29b61b52f6338c18939e041ed44d59b70483";

    static final String OK = "00";
    static final String BAD_SIGN = "03000001";
    static final String BAD_DATA = "03000002";
    static final String NO_SESSION = "03000077";
    static final String KEY_EXCHANGE_FAILED = "03000300";
    static final String NO_DEVICE_KEY = "03000350";
    static final String ENVIRONMENT_REFUSED = "03000400";
    static final String NO_ACCOUNT = "05010261";
    static final String WRONG_SECRET = "05010262";
    static final String LOCKED = "05010263";
    static final String NO_GESTURE = "05010264";
    static final String BAD_REQUEST = "05010265";
    static final String BAD_CODE = "05010270";
    static final String MOBILE_TAKEN = "05010271";
    static final String SERVER_ERROR = "99999999";

    /** businessType of codes for registration (also verifyCodeSend's) and for password reset. */
    static final String REGISTER = "1";
    static final String RESET = "3";
    static final int MAX_TRIES = 5;
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;

    private static final String PREFIX = "/v1/posmerapp/";
    private static final Map<String, String> PAGES = Map.of(
            "youPosProMerchantProPrivacyPolicy.do", "隐私政策",
            "youPosProMerchantAgreement.do", "商户服务协议",
            "merchantServerAgreement.do", "商户服务条款",
            "helpCenter.do", "帮助中心",
            "authGuide.do", "认证指引",
            "appFileDownload", "应用下载");
    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    /** The services that answer only within a login session. */
    private final Set<String> sessionNeeded = new HashSet<>();
    private final Map<String, String> pages = new HashMap<>(PAGES);
    /** deviceNo -> the client's SM2 public key (hex). */
    private final Map<String, String> clientKeys = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** token -> the session it was issued to. */
    private final Map<String, Session> tokens = new HashMap<>();
    /** mobile + "/" + businessType -> the code issued last. */
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final List<JsonObject> adverts = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    /** Services answered with HTTP 503, as by a server that is down. */
    private final Set<String> refused = new HashSet<>();
    /** answerLate's service, and its call held back until the next call has been answered. */
    private String lateService;
    private HttpExchange lateCall;
    // ---- the areas of the server: each registers its handlers with handle() ----
    final Documents documents = new Documents(this);
    public final MainArea main = new MainArea(this);
    public final Onboarding onboarding = new Onboarding(this);
    public final Cards cards = new Cards(this);
    public final Enterprise enterprise = new Enterprise(this);
    public final Payments payments = new Payments(this);
    public final ServiceFees serviceFees = new ServiceFees(this);
    public final Channels channels = new Channels(this);
    public final Withdrawals withdrawals = new Withdrawals(this);
    private String newestVersion;
    private boolean forcedUpgrade;
    private volatile HttpServer http;

    public AppServer() {
        handlers.put("appEnvironmentalDetection", this::environmentalDetection);
        handlers.put("getAppStaticFileList", this::staticFileList);
        handlers.put("appTestLicense", this::testLicense);
        handlers.put("verifyCodeSend", c -> issueCode(str(c.params, "mobile"), orDefault(str(c.params, "businessType"), REGISTER)));
        handlers.put("getVerifyCode", c -> issueCode(str(c.params, "mobile"), orDefault(str(c.params, "businessType"), REGISTER)));
        handlers.put("registerNew", this::register);
        handlers.put("doLogin", this::login);
        handlers.put("reset", this::resetPassword);
        handle("gesture_change", true, this::changeGesture);
        handle("getToken", true, this::issueToken);
        handlers.put("doFindNewestVersion", this::newestVersion);
        handle("information", true, this::information);
    }

    /** Answers a NetService call with the handler; sessionNeeded refuses it outside a login session. */
    void handle(String service, boolean sessionNeeded, Handler handler) {
        handlers.put(service, handler);
        if (sessionNeeded) {
            this.sessionNeeded.add(service);
        }
    }

    /** Serves a web page with this title on GET of PREFIX + name. */
    void page(String name, String title) {
        pages.put(name, title);
    }

    /** The session that the token (from getToken) was issued to, or null. */
    Session tokenSession(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** The account of the call's login session. */
    Account accountOf(Call c) {
        return accounts.get(c.session.mobile);
    }

    Account accountOf(String mobile) {
        return accounts.get(mobile);
    }

    /** Ends the account's login sessions and the tokens issued to them. */
    void endSessions(Account a) {
        sessions.values().removeIf(s -> s.mobile.equals(a.mobile));
        tokens.values().removeIf(s -> s.mobile.equals(a.mobile));
    }

    /** Moves the account to a new mobile; its sessions, tokens and other areas' state stay with it. */
    void changeMobile(Account a, String newMobile) {
        accounts.remove(a.mobile);
        for (Session s : sessions.values()) {
            if (s.mobile.equals(a.mobile)) {
                s.mobile = newMobile;
            }
        }
        a.mobile = newMobile;
        accounts.put(newMobile, a);
    }

    // ---- lifecycle ----

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serveInTurn);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    // ---- test hooks ----

    /** The verification code issued last for this mobile (any businessType), or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** Adds an entry to the list getAppStaticFileList answers (fileType 2 = start video). */
    public synchronized void addAdvert(int fileType, String filePath, String fileName, String jumpPath, int jumpSupport) {
        JsonObject advert = new JsonObject();
        advert.addProperty("fileType", fileType);
        advert.addProperty("filePath", filePath);
        advert.addProperty("fileName", fileName);
        advert.addProperty("jumpPath", jumpPath);
        advert.addProperty("jumpSupport", jumpSupport);
        adverts.add(advert);
    }

    /** Serves content on GET path (e.g. "/files/a1.mp4"), e.g. for an advert's filePath. */
    public synchronized void putFile(String path, byte[] content) {
        files.put(path, content.clone());
    }

    /** Every environment report received, in order; each holds the sent fields plus deviceNo. */
    public synchronized List<Map<String, String>> environmentReports() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> report : reports) {
            copy.add(new LinkedHashMap<>(report));
        }
        return copy;
    }

    /** The service names of all POST calls received, in order (e.g. "getClientPrivateKey"). */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** Creates a registered account (as registerNew would) with a new merchant's state. */
    public synchronized void addAccount(String mobile, String password) {
        accounts.put(mobile, new Account(mobile, password));
    }

    /**
     * The account's state, or null: mobile, password, gesture, wrongPasswords, wrongGestures,
     * locked, sessions (live count) and the merchant fields information answers.
     */
    public synchronized Map<String, Object> account(String mobile) {
        Account a = accounts.get(mobile);
        if (a == null) {
            return null;
        }
        Map<String, Object> state = new LinkedHashMap<>(a.info);
        state.put("mobile", a.mobile);
        state.put("password", a.password);
        state.put("gesture", a.gesture);
        state.put("wrongPasswords", a.wrongPasswords);
        state.put("wrongGestures", a.wrongGestures);
        state.put("locked", a.locked);
        state.put("sessions", sessions.values().stream().filter(s -> s.mobile.equals(mobile)).count());
        return state;
    }

    /** Sets a MerchantInformation field of the account, e.g. ("accessNode", "1"). */
    public synchronized void setMerchantField(String mobile, String field, String value) {
        accounts.get(mobile).info.put(field, value);
    }

    /** Records a payment that the merchant took, as a payer would (fields as in Account.transactions). */
    public synchronized void addTransaction(String mobile, Map<String, String> fields) {
        accounts.get(mobile).transactions.add(new LinkedHashMap<>(fields));
    }

    /** From now on the service's calls are counted and answered with HTTP 503. */
    public synchronized void refuse(String service) {
        refused.add(service);
    }

    /** Ends refuse(service): the service answers again (a network failure that has passed). */
    public synchronized void accept(String service) {
        refused.remove(service);
    }

    /** The service's next call is answered just after the call that follows it (a slow answer). */
    public synchronized void answerLate(String service) {
        lateService = service;
    }

    /** The newest app version doFindNewestVersion compares with; forced answers needUpgrade 2. */
    public synchronized void setNewestVersion(String version, boolean forced) {
        newestVersion = version;
        forcedUpgrade = forced;
    }

    // ---- transport ----

    private void serveInTurn(HttpExchange ex) throws IOException {
        HttpExchange earlier;
        synchronized (this) {
            if (lateService != null && (PREFIX + lateService + ".do").equals(ex.getRequestURI().getPath())) {
                lateService = null;
                lateCall = ex;
                return;
            }
            earlier = lateCall;
            lateCall = null;
        }
        serve(ex);
        if (earlier != null) {
            serve(earlier);
        }
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
            String method = ex.getRequestMethod();
            if ("GET".equals(method) && files.containsKey(path)) {
                send(ex, 200, "application/octet-stream", files.get(path));
            } else if ("GET".equals(method) && pages.containsKey(name)) {
                String title = pages.get(name);
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>" + title + "正文。</p></body></html>").getBytes(UTF_8));
            } else if ("POST".equals(method) && name.endsWith(".do") && refused.contains(service(name))) {
                calls.add(service(name));
                send(ex, 503, "text/plain; charset=utf-8", "Service Unavailable".getBytes(UTF_8));
            } else if ("POST".equals(method) && name.endsWith(".do")
                    && (handlers.containsKey(service(name)) || "getClientPrivateKey".equals(service(name)))) {
                String service = service(name);
                calls.add(service);
                String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
                String baseUrl = "http://" + ex.getRequestHeaders().getFirst("Host");
                JsonObject reply = "getClientPrivateKey".equals(service) ? keyExchange(body) : envelope(service, body, baseUrl);
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String service(String name) {
        return name.substring(0, name.length() - ".do".length());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- protocol ----

    /**
     * Plain JSON both ways. masterKey = SM2 ciphertext (hex, no leading "04") of the master key
     * text (32 hex digits); sign = SM4-CBC(deviceNo) under that key. Answers a new client key
     * pair's private key, SM4-CBC encrypted under the master key.
     */
    private JsonObject keyExchange(String body) {
        JsonObject out = new JsonObject();
        try {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            String deviceNo = str(req, "deviceNo");
            String masterKeyCipher = str(req, "masterKey");
            String sign = str(req, "sign");
            if (deviceNo == null || masterKeyCipher == null || sign == null) {
                return failure(out, "缺少设备号、主密钥或签名");
            }
            byte[] masterKey;
            try {
                masterKey = Hex.decode(new String(SmCrypto.sm2Decrypt(PRIVATE_KEY, Hex.decode("04" + masterKeyCipher)), UTF_8));
            } catch (Exception e) {
                return failure(out, "主密钥解密失败");
            }
            if (masterKey.length != 16) {
                return failure(out, "主密钥长度错误");
            }
            String signedDevice;
            try {
                signedDevice = new String(SmCrypto.sm4Cbc(false, masterKey, Hex.decode(sign)), UTF_8);
            } catch (Exception e) {
                signedDevice = null;
            }
            if (!deviceNo.equals(signedDevice)) {
                return failure(out, "设备签名校验失败");
            }
            String[] pair = SmCrypto.newKeyPair();
            clientKeys.put(deviceNo, pair[1]);
            JsonObject data = new JsonObject();
            data.addProperty("key", Hex.toHexString(SmCrypto.sm4Cbc(true, masterKey, pair[0].getBytes(UTF_8))));
            out.addProperty("code", OK);
            out.addProperty("message", "成功");
            out.add("data", data);
            return out;
        } catch (Exception e) {
            return failure(out, "请求格式错误");
        }
    }

    private static JsonObject failure(JsonObject out, String message) {
        out.addProperty("code", KEY_EXCHANGE_FAILED);
        out.addProperty("message", message);
        return out;
    }

    private JsonObject envelope(String service, String body, String baseUrl) throws Exception {
        String deviceNo = null;
        Reply reply;
        try {
            JsonObject env = JsonParser.parseString(body).getAsJsonObject();
            deviceNo = str(env, "deviceNo");
            reply = process(service, env, baseUrl);
        } catch (Exception e) {
            reply = Reply.fail(SERVER_ERROR, "系统异常：" + e);
        }
        // data = SM2 ciphertext of the JSON result to the client's key, hex without the leading
        // "04"; sign covers code + message + data as the app's string concatenation renders it.
        String clientKey = deviceNo == null ? null : clientKeys.get(deviceNo);
        String data = null;
        if (reply.data != null && clientKey != null) {
            data = Hex.toHexString(SmCrypto.sm2Encrypt(clientKey, reply.data.toString().getBytes(UTF_8))).substring(2);
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", reply.code);
        out.addProperty("message", reply.message);
        if (data != null) {
            out.addProperty("data", data);
        }
        out.addProperty("sign", SmCrypto.sign(PRIVATE_KEY, (reply.code + reply.message + data).getBytes(UTF_8)));
        return out;
    }

    /** Checks device key, sign, reqData and session, then runs the service's handler. */
    private Reply process(String service, JsonObject env, String baseUrl) throws Exception {
        String deviceNo = str(env, "deviceNo");
        String clientKey = deviceNo == null ? null : clientKeys.get(deviceNo);
        if (clientKey == null) {
            return Reply.fail(NO_DEVICE_KEY, "设备密钥不存在或已失效，请重新获取");
        }
        String sessionId = str(env, "sessionId");
        String reqData = str(env, "reqData");
        String sign = str(env, "sign");
        // deviceNo + [sessionId] + [reqData] + appVersion + "1"; a missing appVersion was null on
        // the app side, which concatenates as "null".
        String signed = deviceNo + orDefault(sessionId, "") + orDefault(reqData, "") + str(env, "appVersion") + "1";
        if (sign == null || !SmCrypto.verify(clientKey, signed.getBytes(UTF_8), sign)) {
            return Reply.fail(BAD_SIGN, "签名校验失败");
        }
        JsonObject params = new JsonObject();
        if (reqData != null) {
            JsonElement decrypted;
            try {
                decrypted = JsonParser.parseString(new String(SmCrypto.sm2Decrypt(PRIVATE_KEY, Hex.decode("04" + reqData)), UTF_8));
            } catch (Exception e) {
                return Reply.fail(BAD_DATA, "报文解密失败");
            }
            if (decrypted.isJsonObject()) {
                params = decrypted.getAsJsonObject();
            }
        }
        if (str(env, "token") != null) {
            // A one-time token travels beside reqData; the handlers read it with the parameters.
            params.addProperty("token", str(env, "token"));
        }
        Session session = null;
        if (sessionId != null) {
            session = sessions.get(sessionId);
            if (session == null || !session.deviceNo.equals(deviceNo)) {
                return Reply.fail(NO_SESSION, "会话为空或已失效");
            }
        }
        if (session == null && sessionNeeded.contains(service)) {
            return Reply.fail(NO_SESSION, "会话为空或已失效");
        }
        return handlers.get(service).handle(new Call(deviceNo, params, session, baseUrl));
    }

    // ---- start ----

    private Reply environmentalDetection(Call c) {
        Map<String, String> report = new LinkedHashMap<>();
        report.put("deviceNo", c.deviceNo);
        for (Map.Entry<String, JsonElement> e : c.params.entrySet()) {
            report.put(e.getKey(), str(c.params, e.getKey()));
        }
        reports.add(report);
        boolean rooted = "1".equals(report.get("isRoot"));
        if (rooted || "1".equals(report.get("isVm"))) {
            // The app drops its key on a refusal; the server forgets it too.
            clientKeys.remove(c.deviceNo);
            return Reply.fail(ENVIRONMENT_REFUSED, "设备运行环境存在风险（" + (rooted ? "已ROOT" : "模拟器") + "），已拒绝服务");
        }
        return Reply.ok("成功", null);
    }

    private Reply staticFileList(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject advert : adverts) {
            list.add(advert);
        }
        return Reply.ok("成功", list);
    }

    /** The licence server stand-in refuses every licence: status is always 0. */
    private Reply testLicense(Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("status", 0);
        return Reply.ok("APP证书校验未通过", data);
    }

    // ---- sign-in ----

    Reply issueCode(String mobile, String businessType) {
        if (!isMobile(mobile)) {
            return Reply.fail(BAD_REQUEST, "请输入正确的手机号");
        }
        if (REGISTER.equals(businessType) && accounts.containsKey(mobile)) {
            return Reply.fail(MOBILE_TAKEN, "该手机号已注册，请直接登录");
        }
        if (MainArea.CHANGE_MOBILE.equals(businessType) && accounts.containsKey(mobile)) {
            return Reply.fail(MOBILE_TAKEN, "该手机号已注册");
        }
        if (RESET.equals(businessType) && !accounts.containsKey(mobile)) {
            return Reply.fail(NO_ACCOUNT, "该手机号未注册");
        }
        String code = SmCrypto.randomDigits(6);
        codes.put(mobile + "/" + businessType, new Code(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        lastCodes.put(mobile, code);
        return Reply.ok("验证码已发送", null);
    }

    /** True, and the code is used up, when it is the live code issued for mobile and type. */
    boolean useCode(String mobile, String businessType, String code) {
        Code issued = codes.get(mobile + "/" + businessType);
        if (issued == null || issued.expiresAt < System.currentTimeMillis() || !issued.code.equals(code)) {
            return false;
        }
        codes.remove(mobile + "/" + businessType);
        return true;
    }

    private Reply register(Call c) {
        String mobile = str(c.params, "mobile");
        String password = str(c.params, "password");
        if (!isMobile(mobile)) {
            return Reply.fail(BAD_REQUEST, "请输入正确的手机号");
        }
        if (password == null || password.isEmpty()) {
            return Reply.fail(BAD_REQUEST, "请设置登录密码");
        }
        if (accounts.containsKey(mobile)) {
            return Reply.fail(MOBILE_TAKEN, "该手机号已注册，请直接登录");
        }
        if (!useCode(mobile, REGISTER, str(c.params, "verifyCode"))) {
            return Reply.fail(BAD_CODE, "验证码错误或已过期");
        }
        accounts.put(mobile, new Account(mobile, password));
        return Reply.ok("注册成功", null);
    }

    /** loginType "1": password; "3": gesture. Five wrong tries lock the password (account) or the gesture. */
    private Reply login(Call c) {
        String secret = str(c.params, "password");
        String loginType = str(c.params, "loginType");
        Account a = accounts.get(str(c.params, "loginCode"));
        if (a == null) {
            return Reply.fail(NO_ACCOUNT, "该账号未注册");
        }
        if (a.locked) {
            return Reply.fail(LOCKED, "密码错误次数过多，账户已锁定，请通过忘记密码重置");
        }
        if ("1".equals(loginType)) {
            if (!a.password.equals(secret)) {
                a.wrongPasswords++;
                if (a.wrongPasswords >= MAX_TRIES) {
                    a.locked = true;
                    return Reply.fail(LOCKED, "密码错误次数过多，账户已锁定，请通过忘记密码重置");
                }
                return Reply.fail(WRONG_SECRET, "密码错误，还可以输入" + (MAX_TRIES - a.wrongPasswords) + "次");
            }
            a.wrongPasswords = 0;
            a.wrongGestures = 0;
        } else if ("3".equals(loginType)) {
            if (a.gesture == null) {
                return Reply.fail(NO_GESTURE, "未设置手势密码，请使用账号密码登录");
            }
            if (a.wrongGestures >= MAX_TRIES) {
                return Reply.fail(LOCKED, "手势密码错误次数过多，请使用账号密码登录");
            }
            if (!a.gesture.equals(secret)) {
                a.wrongGestures++;
                if (a.wrongGestures >= MAX_TRIES) {
                    return Reply.fail(LOCKED, "手势密码错误次数过多，请使用账号密码登录");
                }
                return Reply.fail(WRONG_SECRET, "手势密码错误，还可以输入" + (MAX_TRIES - a.wrongGestures) + "次");
            }
            a.wrongGestures = 0;
        } else {
            return Reply.fail(BAD_REQUEST, "不支持的登录方式");
        }
        Session session = new Session(SmCrypto.randomHex(16), c.deviceNo, a.mobile);
        sessions.put(session.id, session);
        JsonObject data = new JsonObject();
        data.addProperty("sessionId", session.id);
        return Reply.ok("登录成功", data);
    }

    private Reply resetPassword(Call c) {
        String mobile = str(c.params, "mobile");
        String newPassword = str(c.params, "newPassword");
        Account a = accounts.get(mobile);
        if (a == null) {
            return Reply.fail(NO_ACCOUNT, "该手机号未注册");
        }
        if (newPassword == null || newPassword.isEmpty()) {
            return Reply.fail(BAD_REQUEST, "请输入新登录密码");
        }
        if (!useCode(mobile, RESET, str(c.params, "verifyCode"))) {
            return Reply.fail(BAD_CODE, "验证码错误或已过期");
        }
        a.password = newPassword;
        a.wrongPasswords = 0;
        a.locked = false;
        endSessions(a);
        return Reply.ok("密码重置成功", null);
    }

    private Reply changeGesture(Call c) {
        String gesture = str(c.params, "newPassword");
        if (gesture == null || gesture.isEmpty()) {
            return Reply.fail(BAD_REQUEST, "请绘制手势密码");
        }
        Account a = accountOf(c);
        a.gesture = gesture;
        a.wrongGestures = 0;
        return Reply.ok("成功", null);
    }

    private Reply issueToken(Call c) {
        String token = SmCrypto.randomHex(16);
        tokens.put(token, c.session);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return Reply.ok("成功", data);
    }

    /** needUpgrade: 0 when the sent version is not older than the newest, else 1, or 2 when forced. */
    private Reply newestVersion(Call c) {
        String version = str(c.params, "version");
        String newest = newestVersion == null ? version : newestVersion;
        int needUpgrade = compareVersions(version, newest) < 0 ? (forcedUpgrade ? 2 : 1) : 0;
        JsonObject data = new JsonObject();
        data.addProperty("filePath", c.baseUrl + PREFIX + "appFileDownload");
        data.addProperty("fileName", "app-" + newest);
        data.addProperty("upgradeDescription", needUpgrade == 0 ? "当前已是最新版本" : "发现新版本" + newest + "，修复已知问题");
        data.addProperty("fileVersion", newest);
        data.addProperty("needUpgrade", needUpgrade);
        return Reply.ok("成功", data);
    }

    private Reply information(Call c) {
        Account a = accountOf(c);
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> e : a.info.entrySet()) {
            data.addProperty(e.getKey(), e.getValue());
        }
        data.addProperty("mobile", a.mobile);
        data.addProperty("isGestured", a.gesture == null ? "0" : "1");
        return Reply.ok("成功", data);
    }

    // ---- helpers and state ----

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String orDefault(String value, String fallback) {
        return value == null ? fallback : value;
    }

    static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /** Compares dotted versions by number; missing parts count as 0, null as "". */
    static int compareVersions(String a, String b) {
        String[] x = orDefault(a, "").split("\\D+");
        String[] y = orDefault(b, "").split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    static final class Reply {
        final String code;
        final String message;
        final JsonElement data;

        private Reply(String code, String message, JsonElement data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }

        static Reply ok(String message, JsonElement data) {
            return new Reply(OK, message, data);
        }

        static Reply fail(String code, String message) {
            return new Reply(code, message, null);
        }
    }

    static final class Call {
        final String deviceNo;
        final JsonObject params;
        final Session session;
        final String baseUrl;

        Call(String deviceNo, JsonObject params, Session session, String baseUrl) {
            this.deviceNo = deviceNo;
            this.params = params;
            this.session = session;
            this.baseUrl = baseUrl;
        }
    }

    static final class Session {
        final String id;
        final String deviceNo;
        String mobile;

        Session(String id, String deviceNo, String mobile) {
            this.id = id;
            this.deviceNo = deviceNo;
            this.mobile = mobile;
        }
    }

    private static final class Code {
        final String code;
        final long expiresAt;

        Code(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    static final class Account {
        String mobile;
        String password;
        String gesture;
        int wrongPasswords;
        int wrongGestures;
        boolean locked;
        /**
         * Payments the merchant took, oldest first, each with transTime (yyyyMMddHHmmss),
         * transAmount (yuan, "12.34"), payType ("1" card, "2" QR code), transStatus ("1"
         * succeeded, "2" failed, "0" a QR order awaiting the payer), orderNo, cardNo and settleStatus.
         */
        final List<Map<String, String>> transactions = new ArrayList<>();
        /** MerchantInformation fields; a new account has not started onboarding. */
        final Map<String, String> info = new LinkedHashMap<>();

        Account(String mobile, String password) {
            this.mobile = mobile;
            this.password = password;
            info.put("merchId", "M" + mobile);
            info.put("accessNode", "0");
            info.put("isTerminal", "0");
            info.put("isRegistered", "0");
            info.put("isRegisteredUser", "1");
            info.put("isInitialPwd", "0");
            info.put("isMobileAuth", "1");
            info.put("isAllowComparison", "0");
            info.put("gradeMerchLevel", "");
            info.put("merchName", "");
            info.put("realName", "");
            info.put("legalName", "");
            info.put("wechatPayStatus", "N");
            info.put("alipayStatus", "N");
        }
    }
}
