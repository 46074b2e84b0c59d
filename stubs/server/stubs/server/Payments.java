// Part of the server stand-in: payments collected by scanning the payer's code (swept, transQuery)
// and the merchant's transaction list (transactionList), all kept in the account's
// Account.transactions.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.AppServer.BAD_REQUEST;
import static stubs.server.AppServer.str;

public final class Payments {

    /** transStatus of a QR order that the payer has not paid yet (transactionList leaves it out). */
    static final String AWAITING_PAYER = "0";
    /** settleStatus of a paid QR order: 待入账. */
    static final String TO_BE_CREDITED = "1";

    private final AppServer server;
    private int orders;

    Payments(AppServer server) {
        this.server = server;
        server.handle("swept", true, this::swept);
        server.handle("transQuery", true, this::transQuery);
        server.handle("transactionList", true, this::transactionList);
    }

    // ---- test hooks ----

    /** The payer confirms the order on the phone: it succeeds and waits to be credited. */
    public void pay(String mobile, String orderNo) {
        synchronized (server) {
            Map<String, String> t = order(server.accountOf(mobile), orderNo);
            if (t != null && AWAITING_PAYER.equals(t.get("transStatus"))) {
                t.put("transStatus", "1");
                t.put("settleStatus", TO_BE_CREDITED);
            }
        }
    }

    // ---- handlers ----

    /**
     * Takes the payer's code for the amount (fen): the transCode's wallet (0AY UnionPay, 0AB
     * Alipay, 0AW WeChat) must be the code's. The order waits for the payer; respCode "00" means
     * it was placed.
     */
    private AppServer.Reply swept(AppServer.Call c) {
        String transCode = AppServer.orDefault(str(c.params, "transCode"), "");
        String code = str(c.params, "trxQrNo");
        BigDecimal fen;
        try {
            fen = new BigDecimal(AppServer.orDefault(str(c.params, "amount"), ""));
        } catch (NumberFormatException e) {
            return AppServer.Reply.fail(BAD_REQUEST, "请输入收款金额");
        }
        if (fen.signum() <= 0) {
            return AppServer.Reply.fail(BAD_REQUEST, "收款金额必须大于0");
        }
        if (!transCode.endsWith("100") || wallet(code) == null || !transCode.startsWith(wallet(code))) {
            return AppServer.Reply.fail(BAD_REQUEST, "付款码无效，请重新扫码");
        }
        AppServer.Account a = server.accountOf(c);
        String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        String orderNo = "QR" + time + String.format("%04d", ++orders);
        Map<String, String> t = new LinkedHashMap<>();
        t.put("transTime", time);
        t.put("transAmount", fen.movePointLeft(2).setScale(2).toPlainString());
        t.put("payType", "2");
        t.put("transStatus", AWAITING_PAYER);
        t.put("orderNo", orderNo);
        t.put("cardNo", code);
        t.put("transCode", transCode);
        t.put("settleStatus", "");
        a.transactions.add(t);
        JsonObject data = new JsonObject();
        data.addProperty("respCode", "00");
        data.addProperty("respDesc", "下单成功，等待用户支付");
        data.addProperty("orderNo", orderNo);
        return AppServer.Reply.ok("成功", data);
    }

    /** The order's state: respCode "00" paid, "01" waiting for the payer, "02" failed. */
    private AppServer.Reply transQuery(AppServer.Call c) {
        String transCode = AppServer.orDefault(str(c.params, "transCode"), "");
        Map<String, String> t = order(server.accountOf(c), str(c.params, "orderNo"));
        String wallet = t == null ? null : wallet(t.get("cardNo"));
        if (wallet == null || !transCode.endsWith("300") || !transCode.startsWith(wallet)) {
            return AppServer.Reply.fail(BAD_REQUEST, "订单不存在");
        }
        String status = t.get("transStatus");
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", t.get("orderNo"));
        data.addProperty("respCode", "1".equals(status) ? "00" : AWAITING_PAYER.equals(status) ? "01" : "02");
        data.addProperty("respDesc", "1".equals(status) ? "支付成功" : AWAITING_PAYER.equals(status) ? "等待用户支付" : "支付失败");
        return AppServer.Reply.ok("成功", data);
    }

    /**
     * A page (pageNo from 1, pageSize rows) of the finished card ("pos") or QR ("qrCode")
     * payments, newest first, between transDateStart and transDateEnd (yyyy-MM-dd, queryType "01"
     * today or "02" earlier), optionally of one transStatus and one settleStatus.
     */
    private AppServer.Reply transactionList(AppServer.Call c) {
        String queryType = str(c.params, "queryType");
        String transType = str(c.params, "transType");
        String transStatus = AppServer.orDefault(str(c.params, "transStatus"), "");
        String settleStatus = AppServer.orDefault(str(c.params, "settleStatus"), "");
        int pageNo;
        int pageSize;
        LocalDate start;
        LocalDate end;
        try {
            pageNo = Integer.parseInt(str(c.params, "pageNo"));
            pageSize = Integer.parseInt(str(c.params, "pageSize"));
            start = LocalDate.parse(str(c.params, "transDateStart"));
            end = LocalDate.parse(str(c.params, "transDateEnd"));
        } catch (NumberFormatException | NullPointerException | DateTimeParseException e) {
            return AppServer.Reply.fail(BAD_REQUEST, "查询参数错误");
        }
        if (!"01".equals(queryType) && !"02".equals(queryType) || pageNo < 1 || pageSize < 1 || end.isBefore(start)) {
            return AppServer.Reply.fail(BAD_REQUEST, "查询参数错误");
        }
        String payType = "pos".equals(transType) ? "1" : "qrCode".equals(transType) ? "2" : null;
        if (payType == null) {
            return AppServer.Reply.fail(BAD_REQUEST, "不支持的交易类型");
        }
        String from = start.format(DateTimeFormatter.BASIC_ISO_DATE);
        String to = end.format(DateTimeFormatter.BASIC_ISO_DATE);
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> t : server.accountOf(c).transactions) {
            String day = AppServer.orDefault(t.get("transTime"), "00000000").substring(0, 8);
            String status = t.get("transStatus");
            if (payType.equals(t.get("payType")) && ("1".equals(status) || "2".equals(status))
                    && (transStatus.isEmpty() || transStatus.equals(status))
                    && (settleStatus.isEmpty() || settleStatus.equals(t.get("settleStatus")))
                    && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                found.add(0, t);
            }
        }
        found.sort(Comparator.comparing((Map<String, String> t) -> AppServer.orDefault(t.get("transTime"), "")).reversed());
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(found.size(), pageNo * pageSize); i++) {
            Map<String, String> t = found.get(i);
            JsonObject row = new JsonObject();
            for (String key : new String[]{"transTime", "transAmount", "cardNo", "transStatus", "settleStatus", "orderNo"}) {
                row.addProperty(key, t.get(key));
            }
            list.add(row);
        }
        return AppServer.Reply.ok("成功", list);
    }

    // ---- helpers ----

    private static Map<String, String> order(AppServer.Account a, String orderNo) {
        for (Map<String, String> t : a.transactions) {
            if (orderNo != null && orderNo.equals(t.get("orderNo"))) {
                return t;
            }
        }
        return null;
    }

    /** The transCode prefix of the wallet whose payment code this is, or null. */
    private static String wallet(String code) {
        if (code == null || !code.matches("\\d{16,24}")) {
            return null;
        }
        int prefix = Integer.parseInt(code.substring(0, 2));
        if (code.length() == 19 && prefix == 62) {
            return "0AY";
        }
        if (code.length() == 18 && prefix >= 10 && prefix <= 15) {
            return "0AW";
        }
        return prefix >= 25 && prefix <= 30 ? "0AB" : null;
    }
}
