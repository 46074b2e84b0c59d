// Part of the server stand-in: the merchant's service-fee orders, billed by the back office (a
// test hook), paid through a UnionPay QR code that only the payer (a test hook) can pay; and the
// merchant's freeze records, added by the back office (a test hook), with the unfreeze
// applications whose photos put a record under review.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.AppServer.BAD_REQUEST;
import static stubs.server.AppServer.str;

public final class ServiceFees {

    /** orderStatus of a service-fee order: unpaid, paid ("4" would be closed). */
    static final String UNPAID = "1";
    static final String PAID = "2";
    /** auditStatus of a freeze record: to submit, in review, rejected, passed. */
    static final String TO_SUBMIT = "0";
    static final String IN_REVIEW = "1";
    static final String REJECTED = "2";
    static final String NO_ORDER = "05010300";
    static final String NOT_ALLOWED = "05010301";

    private final AppServer server;
    /** The account -> its service-fee orders by serviceOrderNo. */
    private final Map<AppServer.Account, Map<String, Order>> orders = new HashMap<>();
    /** The account -> its freeze records by id (fields as FreezeRecordBean's). */
    private final Map<AppServer.Account, Map<String, JsonObject>> freezes = new HashMap<>();
    private int serial;

    ServiceFees(AppServer server) {
        this.server = server;
        server.handle("getServiceOrderList", true, this::orderList);
        server.handle("feeQrCodMainScan", true, this::qrCode);
        server.handle("getServiceOrderDetail", true, this::orderDetail);
        server.handle("getMerchFrozenInfoList", true, this::freezeList);
        server.handle("applyThaw", true, this::applyThaw);
    }

    private static final class Order {
        final String serviceOrderNo;
        final BigDecimal amount;
        final String createTime;
        String orderStatus = UNPAID;
        /** The QR code issued last for the order (null before one was asked for). */
        String orderUrl;
        String traceNo;

        Order(String serviceOrderNo, BigDecimal amount, String createTime) {
            this.serviceOrderNo = serviceOrderNo;
            this.amount = amount;
            this.createTime = createTime;
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("serviceOrderNo", serviceOrderNo);
            o.addProperty("serviceAmt", amount.setScale(2).toPlainString());
            o.addProperty("orderStatus", orderStatus);
            o.addProperty("createTime", createTime);
            return o;
        }
    }

    // ---- test hooks: the back office and the payer ----

    /** The back office bills the merchant a service fee (yuan); answers the new order's number. */
    public String bill(String mobile, String amount) {
        synchronized (server) {
            String no = "SF" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%06d", ++serial);
            orders.computeIfAbsent(server.accountOf(mobile), k -> new LinkedHashMap<>())
                    .put(no, new Order(no, new BigDecimal(amount), LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
            return no;
        }
    }

    /** The payer scans the order's QR code and pays; false when no QR code was issued or the order is not unpaid. */
    public boolean pay(String mobile, String serviceOrderNo) {
        synchronized (server) {
            Order o = order(server.accountOf(mobile), serviceOrderNo);
            if (o == null || o.orderUrl == null || !UNPAID.equals(o.orderStatus)) {
                return false;
            }
            o.orderStatus = PAID;
            return true;
        }
    }

    /** The back office freezes the merchant's funds: frozenMode "0".."3", auditInfoType the codes ("1".."5") of the photos it asks for. */
    public String freeze(String mobile, String frozenMode, String auditInfoType, String frozenReason) {
        synchronized (server) {
            JsonObject r = new JsonObject();
            String id = String.valueOf(++serial);
            r.addProperty("id", id);
            r.addProperty("frozenMode", frozenMode);
            r.addProperty("auditInfoType", auditInfoType);
            r.addProperty("frozenReason", frozenReason);
            r.addProperty("auditStatus", TO_SUBMIT);
            r.addProperty("channelId", "CH" + id);
            r.addProperty("serial", String.format("%012d", serial));
            r.addProperty("pan", "6222****7471");
            r.addProperty("addDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            r.addProperty("issueRemark", "");
            r.addProperty("remark", "");
            freezes.computeIfAbsent(server.accountOf(mobile), k -> new LinkedHashMap<>()).put(id, r);
            return id;
        }
    }

    /** The freeze record's auditStatus, or null. */
    public String freezeStatus(String mobile, String id) {
        synchronized (server) {
            JsonObject r = freezes.getOrDefault(server.accountOf(mobile), Map.of()).get(id);
            return r == null ? null : str(r, "auditStatus");
        }
    }

    private Order order(AppServer.Account a, String serviceOrderNo) {
        return serviceOrderNo == null ? null : orders.getOrDefault(a, Map.of()).get(serviceOrderNo);
    }

    // ---- service fees ----

    private AppServer.Reply orderList(AppServer.Call c) {
        JsonArray list = new JsonArray();
        for (Order o : orders.getOrDefault(server.accountOf(c), Map.of()).values()) {
            list.add(o.json());
        }
        return AppServer.Reply.ok("成功", list);
    }

    /**
     * A UnionPay QR code (transCode 0AY200) for an unpaid order of the amount (fen) it bills,
     * from a located terminal; respCode "00" with the orderUrl, else the reason in respDesc.
     */
    private AppServer.Reply qrCode(AppServer.Call c) {
        Order o = order(server.accountOf(c), str(c.params, "serviceOrderNo"));
        if (o == null) {
            return AppServer.Reply.fail(NO_ORDER, "服务费订单不存在");
        }
        if (!"0AY200".equals(str(c.params, "transCode")) || isBlank(str(c.params, "traceNo")) || isBlank(str(c.params, "batchNo"))) {
            return AppServer.Reply.fail(BAD_REQUEST, "请求参数错误");
        }
        JsonObject data = new JsonObject();
        String respDesc = null;
        if (!UNPAID.equals(o.orderStatus)) {
            respDesc = PAID.equals(o.orderStatus) ? "订单已支付" : "订单已关闭";
        } else if (!o.amount.movePointRight(2).setScale(0).toPlainString().equals(str(c.params, "amount"))) {
            respDesc = "交易金额与订单金额不符";
        } else if (isBlank(str(c.params, "termStation")) || str(c.params, "termStation").split(",").length < 2) {
            respDesc = "终端位置信息缺失";
        }
        if (respDesc != null) {
            data.addProperty("respCode", "12");
            data.addProperty("respDesc", respDesc);
            return AppServer.Reply.ok("成功", data);
        }
        o.traceNo = str(c.params, "traceNo");
        o.orderUrl = "https://qr.95516.com/00010002/" + o.serviceOrderNo + o.traceNo;
        data.addProperty("respCode", "00");
        data.addProperty("respDesc", "成功");
        data.addProperty("orderNo", o.serviceOrderNo);
        data.addProperty("orderUrl", o.orderUrl);
        return AppServer.Reply.ok("成功", data);
    }

    private AppServer.Reply orderDetail(AppServer.Call c) {
        Order o = order(server.accountOf(c), str(c.params, "serviceOrder"));
        return o == null ? AppServer.Reply.fail(NO_ORDER, "服务费订单不存在") : AppServer.Reply.ok("成功", o.json());
    }

    // ---- freezes ----

    private AppServer.Reply freezeList(AppServer.Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject r : freezes.getOrDefault(server.accountOf(c), Map.of()).values()) {
            list.add(r.deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return AppServer.Reply.ok("成功", data);
    }

    /**
     * Under a token from getToken: the uploaded photos (imageList of imgType and fileId) must
     * cover every code the record asks for; the record, to submit or rejected, goes into review.
     */
    private AppServer.Reply applyThaw(AppServer.Call c) {
        AppServer.Session owner = server.tokenSession(str(c.params, "token"));
        if (owner == null || !owner.mobile.equals(c.session.mobile)) {
            return AppServer.Reply.fail(Documents.NO_TOKEN, "令牌无效，请重试");
        }
        JsonObject r = freezes.getOrDefault(server.accountOf(c), Map.of()).get(str(c.params, "id"));
        if (r == null) {
            return AppServer.Reply.fail(BAD_REQUEST, "冻结记录不存在");
        }
        String status = str(r, "auditStatus");
        if (!TO_SUBMIT.equals(status) && !REJECTED.equals(status)) {
            return AppServer.Reply.fail(NOT_ALLOWED, IN_REVIEW.equals(status) ? "解冻申请审核中，请勿重复提交" : "该冻结记录已解冻");
        }
        List<String> types = new ArrayList<>();
        JsonElement images = c.params.get("imageList");
        for (JsonElement e : images != null && images.isJsonArray() ? images.getAsJsonArray() : new JsonArray()) {
            JsonObject image = e.getAsJsonObject();
            if (server.documents.has(str(image, "fileId"))) {
                types.add(str(image, "imgType"));
            }
        }
        for (String code : str(r, "auditInfoType").split(",")) {
            if (!types.contains(code)) {
                return AppServer.Reply.fail(BAD_REQUEST, "请按照解冻资料类型提交资料");
            }
        }
        r.addProperty("auditStatus", IN_REVIEW);
        r.addProperty("remark", "");
        return AppServer.Reply.ok("提交成功", null);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
