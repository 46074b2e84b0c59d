// Part of the server stand-in: WeChat Pay ("1") and Alipay ("2") opening. The merchant applies with
// storefront photos (merchatReport) or asks again per channel (manualReportPay);
// each submission is a report to the channel, listed by getChannelReportList. A channel's state is
// kept in account.info as the merchant information shows it: wechatPayStatus / alipayStatus "N" not
// applied, "0" submitted, "1" opened, "2" failed (wxRemark / alipayRemark), and the authorisation
// (wx/alipayChannelAuthStatus, wx/alipayChannelAuthLink). WeChat and Alipay are not here; the tests
// play them through the hooks below.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static stubs.server.AppServer.BAD_REQUEST;
import static stubs.server.AppServer.str;

public final class Channels {

    static final String WECHAT = "1";
    static final String ALIPAY = "2";
    static final String BOTH = "100";
    /** The storefront photo's image type; at most three are sent. */
    static final String STOREFRONT = "105";

    private final AppServer server;
    /** The account -> payType -> its reports to that channel, oldest first (ChannelReportBean fields). */
    private final Map<AppServer.Account, Map<String, List<JsonObject>>> reports = new HashMap<>();
    /** The account -> the storefront photos of its last application. */
    private final Map<AppServer.Account, JsonArray> storefronts = new HashMap<>();

    Channels(AppServer server) {
        this.server = server;
        server.handle("merchatReport", true, this::apply);
        server.handle("manualReportPay", true, this::manualReport);
        server.handle("getChannelReportList", true, this::reportList);
    }

    // ---- test hooks: WeChat and Alipay ----

    /** When set, report lists come back with no product entry (for the report screen's empty answer). */
    public boolean noProducts;

    /** The channel answers the merchant's last report: opened (awaiting authorisation) or failed with the reason. */
    public void channelResult(String mobile, String payType, boolean opened, String reason) {
        synchronized (server) {
            AppServer.Account a = server.accountOf(mobile);
            JsonObject report = last(a, payType);
            report.addProperty("state", opened ? "2" : "3");
            report.addProperty("remark", opened ? "" : reason);
            report.addProperty("channelMerno", opened ? (WECHAT.equals(payType) ? "WX" : "ALI") + a.info.get("merchId") : "");
            report.addProperty("authLink", opened ? "auth:" + payType + ":" + a.info.get("merchId") : "");
            a.info.put(field(payType, "wechatPayStatus", "alipayStatus"), opened ? "1" : "2");
            a.info.put(field(payType, "wxRemark", "alipayRemark"), opened ? "" : reason);
            a.info.put(field(payType, "wxChannelAuthStatus", "alipayChannelAuthStatus"), "0");
            a.info.put(field(payType, "wxChannelAuthLink", "alipayChannelAuthLink"), str(report, "authLink"));
        }
    }

    /** The merchant scanned the authorisation code of the opened channel in its app and agreed. */
    public void authorize(String mobile, String payType) {
        synchronized (server) {
            AppServer.Account a = server.accountOf(mobile);
            last(a, payType).addProperty("authStatus", "1");
            a.info.put(field(payType, "wxChannelAuthStatus", "alipayChannelAuthStatus"), "1");
        }
    }

    /** The storefront photos of the merchant's last application, or null. */
    public JsonArray storefronts(String mobile) {
        synchronized (server) {
            JsonArray photos = storefronts.get(server.accountOf(mobile));
            return photos == null ? null : photos.deepCopy();
        }
    }

    // ---- handlers ----

    /** Applies for both channels with one to three storefront photos (base64 images of type 105). */
    private AppServer.Reply apply(AppServer.Call c) {
        AppServer.Reply refused = checkToken(c);
        if (refused != null) {
            return refused;
        }
        JsonElement images = c.params.get("imageList");
        int photos = 0;
        for (JsonElement e : images != null && images.isJsonArray() ? images.getAsJsonArray() : new JsonArray()) {
            if (!STOREFRONT.equals(str(e.getAsJsonObject(), "imgType")) || !isImage(str(e.getAsJsonObject(), "img"))) {
                return AppServer.Reply.fail(BAD_REQUEST, "门头照片无法识别，请重新拍摄");
            }
            photos++;
        }
        if (photos == 0 || photos > 3) {
            return AppServer.Reply.fail(BAD_REQUEST, photos == 0 ? "请拍摄门头照照片" : "门头照片最多3张");
        }
        AppServer.Reply reply = submit(c, BOTH);
        if (AppServer.OK.equals(reply.code)) {
            storefronts.put(server.accountOf(c), images.getAsJsonArray().deepCopy());
        }
        return reply;
    }

    private AppServer.Reply manualReport(AppServer.Call c) {
        AppServer.Reply refused = checkToken(c);
        return refused != null ? refused : submit(c, str(c.params, "payType"));
    }

    /** Reports the merchant to the channels of payType that are not applied for or have failed. */
    private AppServer.Reply submit(AppServer.Call c, String payType) {
        AppServer.Account a = server.accountOf(c);
        if (!WECHAT.equals(payType) && !ALIPAY.equals(payType) && !BOTH.equals(payType)) {
            return AppServer.Reply.fail(BAD_REQUEST, "不支持的支付类型");
        }
        if (!"1".equals(a.info.get("accessNode"))) {
            return AppServer.Reply.fail(Onboarding.WRONG_STEP, "商户审核通过后方可申请开通");
        }
        List<String> channels = new ArrayList<>();
        for (String channel : BOTH.equals(payType) ? new String[]{WECHAT, ALIPAY} : new String[]{payType}) {
            String status = a.info.get(field(channel, "wechatPayStatus", "alipayStatus"));
            if (status == null || "N".equals(status) || "2".equals(status)) {
                channels.add(channel);
            }
        }
        if (channels.isEmpty()) {
            return AppServer.Reply.fail(Onboarding.WRONG_STEP, "已提交开通申请，请勿重复提交");
        }
        for (String channel : channels) {
            JsonObject report = new JsonObject();
            report.addProperty("state", "1");
            report.addProperty("authStatus", "0");
            report.addProperty("enterType", "3");
            report.addProperty("channelMerno", "");
            report.addProperty("authLink", "");
            report.addProperty("remark", "");
            reports.computeIfAbsent(a, k -> new HashMap<>()).computeIfAbsent(channel, k -> new ArrayList<>()).add(report);
            a.info.put(field(channel, "wechatPayStatus", "alipayStatus"), "0");
            a.info.put(field(channel, "wxRemark", "alipayRemark"), "");
        }
        return AppServer.Reply.ok("申请提交成功", null);
    }

    /**
     * The channel's reports, newest first, under the merchant's name as reported to UnionPay (the
     * onboarding report's name) or else its registered name.
     */
    private AppServer.Reply reportList(AppServer.Call c) {
        AppServer.Account a = server.accountOf(c);
        String payType = str(c.params, "payType");
        if (!WECHAT.equals(payType) && !ALIPAY.equals(payType)) {
            return AppServer.Reply.fail(BAD_REQUEST, "不支持的支付类型");
        }
        JsonObject union = server.onboarding.report(a.mobile);
        String name = union != null && union.has("unionMerchantName") && !str(union, "unionMerchantName").isEmpty()
                ? str(union, "unionMerchantName") : a.info.get("merchName");
        JsonArray sublist = new JsonArray();
        List<JsonObject> list = reports.getOrDefault(a, Map.of()).getOrDefault(payType, List.of());
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject row = list.get(i).deepCopy();
            row.addProperty("merName", name);
            sublist.add(row);
        }
        JsonObject product = new JsonObject();
        product.addProperty("type", payType);
        product.addProperty("state", AppServer.orDefault(a.info.get(field(payType, "wechatPayStatus", "alipayStatus")), "N"));
        product.addProperty("errorMsg", AppServer.orDefault(a.info.get(field(payType, "wxRemark", "alipayRemark")), ""));
        product.add("sublist", sublist);
        JsonArray productInfo = new JsonArray();
        if (!noProducts) {
            productInfo.add(product);
        }
        JsonObject data = new JsonObject();
        data.addProperty("pageCount", "1");
        data.add("productInfo", productInfo);
        return AppServer.Reply.ok("成功", data);
    }

    // ---- helpers ----

    private AppServer.Reply checkToken(AppServer.Call c) {
        AppServer.Session owner = server.tokenSession(str(c.params, "token"));
        return owner == null || !owner.mobile.equals(c.session.mobile) ? AppServer.Reply.fail(Documents.NO_TOKEN, "令牌无效，请重试") : null;
    }

    private JsonObject last(AppServer.Account a, String payType) {
        List<JsonObject> list = reports.getOrDefault(a, Map.of()).getOrDefault(payType, List.of());
        if (list.isEmpty()) {
            throw new IllegalStateException("no report to channel " + payType);
        }
        return list.get(list.size() - 1);
    }

    private static String field(String payType, String wechat, String alipay) {
        return WECHAT.equals(payType) ? wechat : alipay;
    }

    private static boolean isImage(String base64) {
        try {
            return base64 != null && ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64))) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
