// Part of the server stand-in: the main screen's calls (announcements, limits and takings, ID
// expiry, password and mobile change, account cancellation, WeChat unbind, UnionPay scan pay),
// each answered from the request and the merchant's state kept here or in its Account.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static stubs.server.AppServer.BAD_CODE;
import static stubs.server.AppServer.BAD_REQUEST;
import static stubs.server.AppServer.MOBILE_TAKEN;
import static stubs.server.AppServer.WRONG_SECRET;
import static stubs.server.AppServer.str;

public final class MainArea {

    /** ModifyPassword's answer when the old password was wrong too often: the account is locked. */
    static final String PASSWORD_FROZEN = "22";
    static final String NOT_ALLOWED = "05010290";
    /** businessType of the codes sent to a new mobile (ModifyMobileActivity). */
    static final String CHANGE_MOBILE = "5";
    /** An ID document is reported by merchantExpired from this many days before it expires. */
    static final int EXPIRY_NOTICE_DAYS = 30;

    private final AppServer server;
    /** id -> the announcement's fields (id, announceTitle, announceContent, announceStatus). */
    private final Map<String, JsonObject> announcements = new LinkedHashMap<>();
    private final Map<AppServer.Account, BigDecimal[]> limits = new HashMap<>();
    private final Map<AppServer.Account, LocalDate> idValidUntil = new HashMap<>();
    /** The review of the ID renewal the merchant sent: {auditOperation, auditOpinion}. */
    private final Map<AppServer.Account, String[]> idReview = new HashMap<>();
    /** The cancellation request: {auditOperation, auditOpinion, reviewOperation, reviewOpinion}. */
    private final Map<AppServer.Account, String[]> cancellations = new HashMap<>();
    private final Map<AppServer.Account, Boolean> unionScanPay = new HashMap<>();

    MainArea(AppServer server) {
        this.server = server;
        server.handle("findQktAnnounce", true, c -> AppServer.Reply.ok("成功", announcements()));
        server.handle("merchLimitAndTransSum", true, this::limitAndTransSum);
        server.handle("merchantExpired", true, this::merchantExpired);
        server.handle("doModifyPassword", true, this::modifyPassword);
        server.handle("change", true, this::changeMobile);
        server.handle("openCancel", true, this::openCancel);
        server.handle("openCancelAudStatus", true, this::cancelStatus);
        server.handle("removeBind", true, this::removeBind);
        server.handle("queryAppUnionScanPay", true, this::unionScanPayStatus);
        server.handle("openAppUnionScanPay", true, this::openUnionScanPay);
    }

    // ---- test hooks ----

    /** Publishes an announcement (status 1 is shown) or changes the one with this id. */
    public void announce(String id, String title, String content, int status) {
        synchronized (server) {
            JsonObject announcement = new JsonObject();
            announcement.addProperty("id", id);
            announcement.addProperty("announceTitle", title);
            announcement.addProperty("announceContent", content);
            announcement.addProperty("announceStatus", status);
            announcements.put(id, announcement);
        }
    }

    /** Sets the merchant's card and QR code limits (yuan), per day and per month. */
    public void setLimits(String mobile, String cardDay, String cardMonth, String codeDay, String codeMonth) {
        synchronized (server) {
            limits.put(account(mobile), new BigDecimal[]{new BigDecimal(cardDay), new BigDecimal(cardMonth),
                    new BigDecimal(codeDay), new BigDecimal(codeMonth)});
        }
    }

    /** Sets the last day of the merchant's ID document and the review of a renewal (null: none sent). */
    public void setIdDocument(String mobile, LocalDate validUntil, String auditOperation, String auditOpinion) {
        synchronized (server) {
            idValidUntil.put(account(mobile), validUntil);
            idReview.put(account(mobile), auditOperation == null ? null : new String[]{auditOperation, auditOpinion});
        }
    }

    /** A replacement ID document was sent (certReplace): merchantExpired reports its review. */
    void idReplacement(AppServer.Account a, String auditOperation, String auditOpinion) {
        idReview.put(a, new String[]{auditOperation, auditOpinion});
    }

    /** Reviews the cancellation request: first review ("1" passed, "2" rejected), then the second. */
    public void reviewCancellation(String mobile, String auditOperation, String reviewOperation, String opinion) {
        synchronized (server) {
            cancellations.put(account(mobile), new String[]{auditOperation, opinion, reviewOperation, opinion});
        }
    }

    private AppServer.Account account(String mobile) {
        return server.accountOf(mobile);
    }

    // ---- handlers ----

    private JsonArray announcements() {
        JsonArray list = new JsonArray();
        for (JsonObject announcement : announcements.values()) {
            list.add(announcement.deepCopy());
        }
        return list;
    }

    /** Limits, and the sums of the succeeded card ("1") and QR code ("2") payments of today and this month. */
    private AppServer.Reply limitAndTransSum(AppServer.Call c) {
        String queryType = str(c.params, "queryType");
        if (queryType != null && !"all".equals(queryType)) {
            return AppServer.Reply.fail(BAD_REQUEST, "不支持的查询类型");
        }
        AppServer.Account a = server.accountOf(c);
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        BigDecimal[] sums = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (Map<String, String> t : a.transactions) {
            String time = AppServer.orDefault(t.get("transTime"), "");
            int kind = "1".equals(t.get("payType")) ? 0 : "2".equals(t.get("payType")) ? 2 : -1;
            if (kind < 0 || !"1".equals(t.get("transStatus")) || !time.startsWith(today.substring(0, 6))) {
                continue;
            }
            BigDecimal amount = new BigDecimal(t.get("transAmount"));
            sums[kind + 1] = sums[kind + 1].add(amount);
            if (time.startsWith(today)) {
                sums[kind] = sums[kind].add(amount);
            }
        }
        BigDecimal[] limit = limits.getOrDefault(a, new BigDecimal[]{new BigDecimal("50000"), new BigDecimal("1000000"),
                new BigDecimal("10000"), new BigDecimal("300000")});
        JsonObject data = new JsonObject();
        data.addProperty("posAmount", yuan(sums[0]));
        data.addProperty("mPosAmount", yuan(sums[1]));
        data.addProperty("codeAmount", yuan(sums[2]));
        data.addProperty("mCodeAmount", yuan(sums[3]));
        data.addProperty("dPosLimit", yuan(limit[0]));
        data.addProperty("mPosLimit", yuan(limit[1]));
        data.addProperty("dQrcodeLimit", yuan(limit[2]));
        data.addProperty("mQrcodeLimit", yuan(limit[3]));
        server.withdrawals.addLimits(a, data);
        return AppServer.Reply.ok("成功", data);
    }

    private static String yuan(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The ID document when it expires within EXPIRY_NOTICE_DAYS or has expired, else an empty list. */
    private AppServer.Reply merchantExpired(AppServer.Call c) {
        AppServer.Account a = server.accountOf(c);
        JsonArray list = new JsonArray();
        LocalDate until = idValidUntil.get(a);
        if (until != null) {
            long days = ChronoUnit.DAYS.between(LocalDate.now(), until);
            if (days <= EXPIRY_NOTICE_DAYS) {
                JsonObject e = new JsonObject();
                e.addProperty("remainingDays", days);
                String[] review = idReview.get(a);
                if (review != null) {
                    e.addProperty("auditOperation", review[0]);
                    e.addProperty("auditOpinion", review[1]);
                }
                list.add(e);
            }
        }
        return AppServer.Reply.ok("成功", list);
    }

    /** Too many wrong old passwords lock the account, as wrong login passwords do. */
    private AppServer.Reply modifyPassword(AppServer.Call c) {
        AppServer.Account a = server.accountOf(c);
        String oldPassword = str(c.params, "oldPassword");
        String newPassword = str(c.params, "newPassword");
        if (newPassword == null || newPassword.isEmpty()) {
            return AppServer.Reply.fail(BAD_REQUEST, "请输入新登录密码");
        }
        if (!a.password.equals(oldPassword)) {
            a.wrongPasswords++;
            if (a.wrongPasswords >= AppServer.MAX_TRIES) {
                a.locked = true;
                server.endSessions(a);
                return AppServer.Reply.fail(PASSWORD_FROZEN, "原密码错误次数过多，账户已锁定，请通过忘记密码重置");
            }
            return AppServer.Reply.fail(WRONG_SECRET, "原密码错误，还可以输入" + (AppServer.MAX_TRIES - a.wrongPasswords) + "次");
        }
        if (newPassword.equals(oldPassword)) {
            return AppServer.Reply.fail(BAD_REQUEST, "新密码不能与原密码相同");
        }
        a.password = newPassword;
        a.wrongPasswords = 0;
        a.info.put("isInitialPwd", "0");
        server.endSessions(a);
        return AppServer.Reply.ok("密码修改成功", null);
    }

    /** The login password and a code sent to the new mobile move the account, sessions kept, to it. */
    private AppServer.Reply changeMobile(AppServer.Call c) {
        AppServer.Account a = server.accountOf(c);
        String newMobile = str(c.params, "newMobile");
        if (!AppServer.isMobile(newMobile)) {
            return AppServer.Reply.fail(BAD_REQUEST, "请输入正确的手机号");
        }
        if (!a.password.equals(str(c.params, "oldPassword"))) {
            return AppServer.Reply.fail(WRONG_SECRET, "登录密码错误");
        }
        if (server.accountOf(newMobile) != null) {
            return AppServer.Reply.fail(MOBILE_TAKEN, "该手机号已注册");
        }
        if (!server.useCode(newMobile, CHANGE_MOBILE, str(c.params, "verifyCode"))) {
            return AppServer.Reply.fail(BAD_CODE, "验证码错误或已过期");
        }
        server.changeMobile(a, newMobile);
        return AppServer.Reply.ok("手机号更换成功", null);
    }

    /** Under a token from getToken; refused while an earlier request is still being reviewed. */
    private AppServer.Reply openCancel(AppServer.Call c) {
        AppServer.Session owner = server.tokenSession(str(c.params, "token"));
        if (owner == null || owner != c.session) {
            return AppServer.Reply.fail(Documents.NO_TOKEN, "令牌无效，请重试");
        }
        AppServer.Account a = server.accountOf(c);
        String[] state = cancellations.get(a);
        if (state != null && !"2".equals(state[0]) && !"2".equals(state[2])) {
            return AppServer.Reply.fail(NOT_ALLOWED, "注销申请已提交，请勿重复提交");
        }
        cancellations.put(a, new String[]{"0", null, null, null});
        return AppServer.Reply.ok("注销申请已提交", null);
    }

    /** auditOperation "999" when no request was made: cancellation is allowed. */
    private AppServer.Reply cancelStatus(AppServer.Call c) {
        AppServer.Account a = server.accountOf(c);
        String[] state = cancellations.getOrDefault(a, new String[]{"999", null, null, null});
        JsonObject data = new JsonObject();
        data.addProperty("auditOperation", state[0]);
        data.addProperty("auditOpinion", state[1]);
        data.addProperty("reviewOperation", state[2]);
        data.addProperty("reviewOpinion", state[3]);
        data.addProperty("merchId", a.info.get("merchId"));
        data.addProperty("merchName", a.info.get("merchName"));
        return AppServer.Reply.ok("成功", data);
    }

    /** Unbinds the WeChat account (information's wechatAuthStatus 1). */
    private AppServer.Reply removeBind(AppServer.Call c) {
        AppServer.Account a = server.accountOf(c);
        if (!"1".equals(a.info.get("wechatAuthStatus"))) {
            return AppServer.Reply.fail(NOT_ALLOWED, "当前账号未绑定微信");
        }
        a.info.put("wechatAuthStatus", "0");
        return AppServer.Reply.ok("解除绑定成功", null);
    }

    private AppServer.Reply unionScanPayStatus(AppServer.Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("unionPayStatus", unionScanPay.getOrDefault(server.accountOf(c), false) ? "1" : "0");
        return AppServer.Reply.ok("成功", data);
    }

    /** Opens UnionPay scan pay for a merchant that has been registered. */
    private AppServer.Reply openUnionScanPay(AppServer.Call c) {
        AppServer.Account a = server.accountOf(c);
        if (!"1".equals(a.info.get("isRegistered"))) {
            return AppServer.Reply.fail(NOT_ALLOWED, "商户尚未入网，暂不能开通银联扫码");
        }
        if (unionScanPay.getOrDefault(a, false)) {
            return AppServer.Reply.fail(NOT_ALLOWED, "银联扫码已开通");
        }
        unionScanPay.put(a, true);
        return AppServer.Reply.ok("开通成功", null);
    }
}
