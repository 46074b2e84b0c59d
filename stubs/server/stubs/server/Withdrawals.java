// Part of the server stand-in (stubs/server): the merchant's withdrawals (remit flows) and their
// re-withdrawal, its fee rates, the further limits of the limit details and the terminal and SIM
// charges, and the QR-code payments not yet withdrawn (erWeiwithdrawalList). A payment's withdrawal is its settleStatus in Account.transactions ("4" in progress,
// "5" succeeded, "6" failed), so the flows follow the payments the merchant took; the back office's
// part (a failure's reason, fee rates, limits, charges) is played by the tests through the hooks.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.AppServer.BAD_REQUEST;
import static stubs.server.AppServer.str;

public final class Withdrawals {

    static final String NOT_FOUND = "05010296";
    static final String NOT_FAILED = "05010297";
    /** settleStatus of a payment being withdrawn, withdrawn, failed; index = remitStatus 2, 1, 3. */
    private static final Map<String, Integer> REMIT_STATUS = Map.of("4", 2, "5", 1, "6", 3);

    private final AppServer server;
    /** orderNo -> why its withdrawal failed. */
    private final Map<AppServer.Account, Map<String, String>> failures = new HashMap<>();
    private final Map<AppServer.Account, JsonObject> fees = new HashMap<>();
    private final Map<AppServer.Account, JsonObject> limits = new HashMap<>();
    private final Map<AppServer.Account, List<JsonObject>> charges = new HashMap<>();

    Withdrawals(AppServer server) {
        this.server = server;
        server.handle("queryRemitFlow", true, this::remitFlows);
        server.handle("sendQueryForRemitBatchForApp", true, this::rewithdraw);
        server.handle("accfee", true, c -> AppServer.Reply.ok("成功", fees(server.accountOf(c)).deepCopy()));
        server.handle("queryExpenseDetails", true, this::charges);
        server.handle("erWeiwithdrawalList", true, this::qrPayments);
    }

    // ---- test hooks (the back office's part) ----

    /** The withdrawal of the payment orderNo failed for this reason (its settleStatus becomes "6"). */
    public void fail(String mobile, String orderNo, String reason) {
        synchronized (server) {
            AppServer.Account a = server.accountOf(mobile);
            payment(a, orderNo).put("settleStatus", "6");
            failures.computeIfAbsent(a, k -> new HashMap<>()).put(orderNo, reason);
        }
    }

    /** Sets the merchant's fee rates (percent), the debit card fee cap and the fee per withdrawal (yuan). */
    public void setFees(String mobile, String creditRate, String debitRate, int debitCap, String qrCreditRate,
            String qrDebitRate, String withdrawRate, String perWithdrawal) {
        synchronized (server) {
            JsonObject f = new JsonObject();
            f.addProperty("cFeeRate", creditRate);
            f.addProperty("dFeeRate", debitRate);
            f.addProperty("dFeeMax", debitCap);
            f.addProperty("ycFreeFeeRate", qrCreditRate);
            f.addProperty("ydFreeFeeRate", qrDebitRate);
            f.addProperty("d0FeeRate", withdrawRate);
            f.addProperty("d0SingleCashDrawal", perWithdrawal);
            fees.put(server.accountOf(mobile), f);
        }
    }

    /** Sets one of the further limits (yuan) that merchLimitAndTransSum reports, e.g. ("wxLimit", "5000"). */
    public void setLimit(String mobile, String name, String yuan) {
        synchronized (server) {
            limits.computeIfAbsent(server.accountOf(mobile), k -> new JsonObject()).addProperty(name, yuan);
        }
    }

    /** Charges the terminal sn its service fee and SIM fee (yuan); payStatus "2" pending, "3" paid, "5" refunded. */
    public void charge(String mobile, String sn, String posCharge, String simCharge, String payStatus) {
        synchronized (server) {
            JsonObject e = new JsonObject();
            e.addProperty("sn", sn);
            e.addProperty("posCharge", posCharge);
            e.addProperty("simCharge", simCharge);
            e.addProperty("payAmount", yuan(new BigDecimal(posCharge).add(new BigDecimal(simCharge))));
            e.addProperty("payStatus", payStatus);
            e.addProperty("optTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            charges.computeIfAbsent(server.accountOf(mobile), k -> new ArrayList<>()).add(0, e);
        }
    }

    /** Adds the merchant's further limits to merchLimitAndTransSum's answer. */
    void addLimits(AppServer.Account a, JsonObject data) {
        for (Map.Entry<String, JsonElement> e : limits.getOrDefault(a, new JsonObject()).entrySet()) {
            data.add(e.getKey(), e.getValue());
        }
    }

    // ---- handlers ----

    /** The flows of the days startDate..endDate, newest first, of one remitStatus if given, one page of pageSize. */
    private AppServer.Reply remitFlows(AppServer.Call c) {
        AppServer.Account a = server.accountOf(c);
        String start;
        String end;
        int pageNum;
        int pageSize;
        try {
            start = LocalDate.parse(str(c.params, "startDate")).format(DateTimeFormatter.BASIC_ISO_DATE);
            end = LocalDate.parse(str(c.params, "endDate")).format(DateTimeFormatter.BASIC_ISO_DATE);
            pageNum = Integer.parseInt(str(c.params, "pageNum"));
            pageSize = Integer.parseInt(str(c.params, "pageSize"));
        } catch (DateTimeParseException | NumberFormatException | NullPointerException e) {
            return AppServer.Reply.fail(BAD_REQUEST, "查询条件有误");
        }
        if (pageNum < 1 || pageSize < 1) {
            return AppServer.Reply.fail(BAD_REQUEST, "查询条件有误");
        }
        String wanted = str(c.params, "remitStatus");
        List<JsonObject> flows = new ArrayList<>();
        for (int i = a.transactions.size() - 1; i >= 0; i--) {
            Map<String, String> t = a.transactions.get(i);
            Integer status = REMIT_STATUS.get(AppServer.orDefault(t.get("settleStatus"), ""));
            String day = t.get("transTime").substring(0, 8);
            if (status == null || day.compareTo(start) < 0 || day.compareTo(end) > 0
                    || (wanted != null && !wanted.equals(String.valueOf(status)))) {
                continue;
            }
            flows.add(flow(a, t, status));
        }
        flows.sort((x, y) -> str(y, "createTime").compareTo(str(x, "createTime")));
        JsonArray page = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(flows.size(), pageNum * pageSize); i++) {
            page.add(flows.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("pages", (flows.size() + pageSize - 1) / pageSize);
        data.add("remitFlowList", page);
        return AppServer.Reply.ok("成功", data);
    }

    /** Sends a failed withdrawal to the bank again: it is in progress once more. */
    private AppServer.Reply rewithdraw(AppServer.Call c) {
        AppServer.Account a = server.accountOf(c);
        String orderNo = str(c.params, "reqFlowNo");
        Map<String, String> t = payment(a, orderNo);
        if (t == null || !REMIT_STATUS.containsKey(AppServer.orDefault(t.get("settleStatus"), ""))) {
            return AppServer.Reply.fail(NOT_FOUND, "提现记录不存在");
        }
        if (!"6".equals(t.get("settleStatus"))) {
            return AppServer.Reply.fail(NOT_FAILED, "只有提现失败的记录可以重新提现");
        }
        t.put("settleStatus", "4");
        failures.getOrDefault(a, new HashMap<>()).remove(orderNo);
        return AppServer.Reply.ok("重新提现已提交", null);
    }

    private AppServer.Reply charges(AppServer.Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject e : charges.getOrDefault(server.accountOf(c), new ArrayList<>())) {
            list.add(e.deepCopy());
        }
        return AppServer.Reply.ok("成功", list);
    }

    /**
     * The merchant's succeeded QR-code payments not yet withdrawn, newest first, each settled at the
     * QR fee rate; transCode is the payment's own if it holds one, else UnionPay's "0AY100".
     */
    private AppServer.Reply qrPayments(AppServer.Call c) {
        AppServer.Account a = server.accountOf(c);
        BigDecimal rate = new BigDecimal(str(fees(a), "ycFreeFeeRate"));
        JsonArray list = new JsonArray();
        for (int i = a.transactions.size() - 1; i >= 0; i--) {
            Map<String, String> t = a.transactions.get(i);
            if (!"2".equals(t.get("payType")) || !"1".equals(t.get("transStatus"))
                    || REMIT_STATUS.containsKey(AppServer.orDefault(t.get("settleStatus"), ""))) {
                continue;
            }
            BigDecimal amount = new BigDecimal(t.get("transAmount"));
            JsonObject e = new JsonObject();
            e.addProperty("transTime", t.get("transTime"));
            e.addProperty("amount", yuan(amount));
            e.addProperty("settleAmount", yuan(amount.subtract(amount.multiply(rate).movePointLeft(2))));
            e.addProperty("rrn", t.get("orderNo"));
            e.addProperty("transCode", t.getOrDefault("transCode", "0AY100"));
            list.add(e);
        }
        return AppServer.Reply.ok("成功", list);
    }

    // ---- state ----

    /** Paid to the settlement card: the amount less the fee rate and the fee per withdrawal. */
    private JsonObject flow(AppServer.Account a, Map<String, String> t, int status) {
        JsonObject card = server.cards.settlementCard(a);
        String accountNo = card == null ? "" : str(card, "bankAccountNo");
        JsonObject fee = fees(a);
        BigDecimal amount = new BigDecimal(t.get("transAmount"));
        BigDecimal received = amount.subtract(amount.multiply(new BigDecimal(str(fee, "d0FeeRate"))).movePointLeft(2))
                .subtract(new BigDecimal(str(fee, "d0SingleCashDrawal"))).max(BigDecimal.ZERO);
        JsonObject f = new JsonObject();
        f.addProperty("reqFlowNo", t.get("orderNo"));
        f.addProperty("createTime", t.get("transTime"));
        f.addProperty("bankAccountName", card == null ? "" : str(card, "bankAccountName"));
        f.addProperty("bankName", card == null ? "" : str(card, "bankName"));
        f.addProperty("bankAccountNoMask", accountNo.length() > 8
                ? accountNo.substring(0, 4) + "********" + accountNo.substring(accountNo.length() - 4) : accountNo);
        f.addProperty("bankAccountType", card == null ? 0 : card.get("bankAccountType").getAsInt());
        f.addProperty("amount", yuan(amount));
        f.addProperty("receiveAmount", yuan(received));
        f.addProperty("remitStatus", status);
        if (status == 3) {
            f.addProperty("withdrawFailedReason", failures.getOrDefault(a, new HashMap<>()).get(t.get("orderNo")));
        }
        f.addProperty("businessType", Integer.parseInt(t.get("payType")));
        return f;
    }

    private JsonObject fees(AppServer.Account a) {
        return fees.computeIfAbsent(a, k -> {
            JsonObject f = new JsonObject();
            f.addProperty("cFeeRate", "0.60");
            f.addProperty("dFeeRate", "0.50");
            f.addProperty("dFeeMax", 20);
            f.addProperty("ycFreeFeeRate", "0.38");
            f.addProperty("ydFreeFeeRate", "0.38");
            f.addProperty("d0FeeRate", "0");
            f.addProperty("d0SingleCashDrawal", "3.00");
            return f;
        });
    }

    private static Map<String, String> payment(AppServer.Account a, String orderNo) {
        for (Map<String, String> t : a.transactions) {
            if (t.get("orderNo") != null && t.get("orderNo").equals(orderNo)) {
                return t;
            }
        }
        return null;
    }

    private static String yuan(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
