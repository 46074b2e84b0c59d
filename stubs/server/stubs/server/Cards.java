// Part of the server stand-in (stubs/server): the merchant's bank cards (bound with an SMS code
// when the rule of the card's bank and channel asks for one, unbound), consumers' magnetic-stripe
// cards, channel card authorisations, the settlement card and its change under review, the review
// records of the merchant's base and account information with resubmission, the MCC levels, the
// replacement of an expired ID card and the terminals bound by serial number. Banks, their rules
// and the MCC levels are reference data read from cards.json beside this file.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubs.server.AppServer.BAD_CODE;
import static stubs.server.AppServer.BAD_REQUEST;
import static stubs.server.AppServer.isMobile;
import static stubs.server.AppServer.str;

public final class Cards {

    static final String UNKNOWN_CARD = "05010290";
    static final String NOT_SUPPORTED = "05010291";
    static final String ALREADY_BOUND = "05010292";
    static final String NOT_FOUND = "05010293";
    static final String IN_REVIEW = "05010294";

    /** Review records: the merchant's base information and its (settlement) account information. */
    public static final String INFO = "info";
    public static final String ACCOUNT = "account";
    /** Review states: under review, passed, rejected, no record. */
    static final String PENDING = "0";
    static final String PASSED = "1";
    static final String REJECTED = "2";
    static final String NO_RECORD = "3";

    private static final Path DATA = Path.of("stubs", "server", "stubs", "server", "cards.json");
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private final AppServer server;
    private final JsonObject data;
    /** The account (which keeps it across a mobile change) -> its merchant's state here. */
    private final Map<AppServer.Account, Merchant> merchants = new HashMap<>();
    private int sequence;

    Cards(AppServer server) {
        this.server = server;
        try (Reader in = Files.newBufferedReader(DATA, UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA.toAbsolutePath(), e);
        }
        server.handle("bankCardAuthCardPack", true, this::cardPack);
        server.handle("getBankCardInf", true, this::cardInfo);
        server.handle("getLdChannelThBankInfoRule", true, this::channelRule);
        server.handle("signRequest", true, this::signRequest);
        server.handle("bankCardAuth", true, this::bindCard);
        server.handle("delUndersignCard", true, this::unbindCard);
        server.handle("doMagneticCardAuthorityControllerAuthorityConfirm", true, this::magneticCard);
        server.handle("channelThCardAuth", true, this::channelAuth);
        server.handle("getLdChannelAuthSignList", true, c -> ok(array(merchant(c).channelAuths)));
        server.handle("merchInfo", true, this::merchInfo);
        server.handle("queryBankCard", true, c -> ok(array(merchant(c).settlementCards)));
        server.handle("editSettlementCard", true, this::editSettlementCard);
        server.handle("auditStatusinfoquery", true, c -> ok(merchant(c).review(INFO)));
        server.handle("auditStatusaccquery", true, this::accountReview);
        server.handle("baseinfoquery", true, this::baseInfo);
        server.handle("auditquery", true, this::returnedInfo);
        server.handle("updateAuthInfo", true, this::updateAuthInfo);
        server.handle("mccSel", true, this::allMccs);
        server.handle("firstMccQuery", true, c -> ok(mccLevel(null)));
        server.handle("secondMccQuery", true, this::secondMccs);
        server.handle("certReplace", true, this::certReplace);
        server.handle("merchantsTerminalQuery", true, c -> ok(array(merchant(c).terminals)));
        server.handle("reUnderSignInto", true, this::bindTerminal);
    }

    // ---- test hooks (the back office's part) ----

    /** When set, every parent's second MCC level comes back empty (for the MCC picker's empty answer). */
    public boolean noChildMccs;

    /** Makes a card the merchant's default settlement card (accountType 1 corporate, 2 personal). */
    public void setSettlementCard(String mobile, String bankName, String accountNo, String accountName, int accountType) {
        synchronized (server) {
            Merchant m = merchant(mobile);
            m.settlementCards.clear();
            m.settlementCards.add(settlementCard(bankName, accountNo, accountName, accountType));
        }
    }

    /**
     * Records the back office's review of the merchant's INFO or ACCOUNT record: operation "0"
     * under review, "1" passed, "2" rejected (with the opinion). Passing an account change makes
     * the submitted card the settlement card; rejecting it drops the submission.
     */
    public void review(String mobile, String record, String operation, String opinion) {
        synchronized (server) {
            Merchant m = merchant(mobile);
            m.reviews.put(record, reviewState(operation, opinion));
            if (INFO.equals(record) && (PASSED.equals(operation) || REJECTED.equals(operation))) {
                // The Mine tab's review row shows the outcome as it shows the store photos' review.
                server.enterprise.reviewStorePhotos(mobile, PASSED.equals(operation), opinion);
            }
            if (ACCOUNT.equals(record) && m.submittedCard != null && !PENDING.equals(operation)) {
                if (PASSED.equals(operation)) {
                    m.settlementCards.clear();
                    m.settlementCards.add(m.submittedCard);
                }
                m.submittedCard = null;
            }
        }
    }

    /** The last ID card replacement submitted (accountIdCard, idcardStartTime, idcardEndTime, auditOperation), or null. */
    public Map<String, String> idCardReplacement(String mobile) {
        synchronized (server) {
            JsonObject card = merchant(mobile).idCard;
            if (card == null) {
                return null;
            }
            Map<String, String> copy = new LinkedHashMap<>();
            card.keySet().forEach(k -> copy.put(k, str(card, k)));
            return copy;
        }
    }

    // ---- bank cards ----

    /** cardPackType "0": the merchant's own cards; "1": consumers' cards it authenticated. */
    private AppServer.Reply cardPack(AppServer.Call c) {
        String packType = str(c.params, "cardPackType");
        JsonArray cards = new JsonArray();
        for (JsonObject card : merchant(c).cards) {
            if (str(card, "cardPackType").equals(packType)) {
                cards.add(card);
            }
        }
        return ok(cards);
    }

    private AppServer.Reply cardInfo(AppServer.Call c) {
        Card card = card(str(c.params, "cardNo"));
        if (card == null) {
            return unknownCard();
        }
        JsonObject info = new JsonObject();
        info.addProperty("bankName", card.bankName());
        info.addProperty("bankCardType", card.type);
        return ok(info);
    }

    /** isNeedThHandle 1 when the rule of the card's bank for authType asks for an SMS code. */
    private AppServer.Reply channelRule(AppServer.Call c) {
        Card card = card(str(c.params, "cardNo"));
        String authType = str(c.params, "authType");
        AppServer.Reply refusal = refusal(card, authType);
        if (refusal != null) {
            return refusal;
        }
        JsonObject rule = new JsonObject();
        rule.addProperty("bankName", card.bankName());
        rule.addProperty("isNeedThHandle", card.needsCode(authType) ? 1 : 0);
        return ok(rule);
    }

    /** Sends a code to the card's mobile, under businessType "card" + authType. */
    private AppServer.Reply signRequest(AppServer.Call c) {
        if (card(str(c.params, "bankCardNo")) == null) {
            return unknownCard();
        }
        if (c.params.has("idNum") && !isIdNumber(str(c.params, "idNum"))) {
            return AppServer.Reply.fail(BAD_REQUEST, "请输入正确的身份证号码");
        }
        return server.issueCode(str(c.params, "mobile"), "card" + str(c.params, "authType"));
    }

    /** Binds a card to the merchant's card pack "0" under the rule of authType "2" (SMS type "3"). */
    private AppServer.Reply bindCard(AppServer.Call c) {
        String cardNo = str(c.params, "cardNo");
        String mobile = str(c.params, "mobNo");
        Card card = card(cardNo);
        AppServer.Reply refusal = "0201".equals(str(c.params, "trxTyp")) ? refusal(card, "2") : badRequest("交易类型错误");
        if (refusal == null && !isMobile(mobile)) {
            refusal = badRequest("请输入正确的手机号");
        }
        if (refusal == null && merchant(c).card("0", cardNo) != null) {
            refusal = AppServer.Reply.fail(ALREADY_BOUND, "该银行卡已绑定");
        }
        if (refusal == null && card.needsCode("2") && !server.useCode(mobile, "card3", str(c.params, "authMsg"))) {
            refusal = wrongCode();
        }
        if (refusal != null) {
            return refusal;
        }
        merchant(c).cards.add(packCard("0", card));
        return AppServer.Reply.ok("绑定成功", null);
    }

    private AppServer.Reply unbindCard(AppServer.Call c) {
        if (!"0301".equals(str(c.params, "trxTyp"))) {
            return badRequest("交易类型错误");
        }
        String cardId = str(c.params, "cardId");
        List<JsonObject> cards = merchant(c).cards;
        for (JsonObject card : cards) {
            if (str(card, "cardId").equals(cardId) && "0".equals(str(card, "cardPackType"))) {
                if ("1".equals(str(card, "cardStatus"))) {
                    return AppServer.Reply.fail(NOT_SUPPORTED, "该银行卡不可解绑");
                }
                cards.remove(card);
                return AppServer.Reply.ok("解绑成功", null);
            }
        }
        return AppServer.Reply.fail(NOT_FOUND, "银行卡不存在或已解绑");
    }

    /** A consumer's magnetic-stripe card, checked against its holder and added to card pack "1". */
    private AppServer.Reply magneticCard(AppServer.Call c) {
        String cardNo = str(c.params, "bankCardNo");
        String mobile = str(c.params, "idTel");
        Card card = card(cardNo);
        AppServer.Reply refusal = "02".equals(str(c.params, "bankCardType")) ? refusal(card, "2") : badRequest("卡类型错误");
        if (refusal == null) {
            refusal = holderRefusal(str(c.params, "bankCardName"), str(c.params, "idNum"), mobile);
        }
        if (refusal == null && merchant(c).card("1", cardNo) != null) {
            refusal = AppServer.Reply.fail(ALREADY_BOUND, "该银行卡已认证");
        }
        if (refusal == null && card.needsCode("2") && !server.useCode(mobile, "card2", str(c.params, "mobileMessage"))) {
            refusal = wrongCode();
        }
        if (refusal != null) {
            return refusal;
        }
        merchant(c).cards.add(packCard("1", card));
        return AppServer.Reply.ok("磁条卡认证成功", null);
    }

    /** Authorises a card for the channel (authType "4"), with the code sent under "card4". */
    private AppServer.Reply channelAuth(AppServer.Call c) {
        String cardNo = str(c.params, "bankCardNo");
        String mobile = str(c.params, "mobile");
        Card card = card(cardNo);
        AppServer.Reply refusal = refusal(card, "4");
        if (refusal == null) {
            refusal = holderRefusal(str(c.params, "bankCardName"), str(c.params, "idNum"), mobile);
        }
        Merchant m = merchant(c);
        if (refusal == null && m.channelAuths.stream().anyMatch(auth -> str(auth, "screenNum").equals(cardNo))) {
            refusal = AppServer.Reply.fail(ALREADY_BOUND, "该银行卡已完成通道认证");
        }
        if (refusal == null && card.needsCode("4") && !server.useCode(mobile, "card4", str(c.params, "message"))) {
            refusal = wrongCode();
        }
        if (refusal != null) {
            return refusal;
        }
        JsonObject auth = new JsonObject();
        auth.addProperty("id", "A" + (++sequence));
        auth.addProperty("bankName", card.bankName());
        auth.addProperty("screenName", str(c.params, "bankCardName"));
        auth.addProperty("screenNum", cardNo);
        auth.addProperty("idNumber", str(c.params, "idNum"));
        auth.addProperty("resphone", mobile);
        auth.addProperty("merNo", server.accountOf(c).info.get("merchId"));
        auth.addProperty("resMessage", "认证成功");
        m.channelAuths.add(auth);
        return AppServer.Reply.ok("通道认证成功", null);
    }

    // ---- settlement card and account information ----

    /** The holder of the settlement account: the default settlement card's, else the merchant's name. */
    private AppServer.Reply merchInfo(AppServer.Call c) {
        JsonObject info = new JsonObject();
        info.addProperty("accountName", holder(c));
        return ok(info);
    }

    /** Submits a new settlement (debit) card of the chosen bank for review. */
    private AppServer.Reply editSettlementCard(AppServer.Call c) {
        Merchant m = merchant(c);
        Card card = card(str(c.params, "accountCardNo"));
        String bankCode = str(c.params, "bankCode");
        AppServer.Reply refusal = null;
        if (PENDING.equals(str(m.review(ACCOUNT), "auditOperation"))) {
            refusal = AppServer.Reply.fail(IN_REVIEW, "结算卡变更审核中，请勿重复提交");
        } else if (!"0201".equals(str(c.params, "trxTyp"))) {
            refusal = badRequest("交易类型错误");
        } else if (card == null) {
            refusal = unknownCard();
        } else if (!"1".equals(card.type)) {
            refusal = AppServer.Reply.fail(NOT_SUPPORTED, "结算卡须为借记卡");
        } else if (bankCode == null || !bankCode.startsWith(str(card.bank, "bankCode"))) {
            refusal = badRequest("卡号与所选银行不符");
        } else if (!isMobile(str(c.params, "accountMobile"))) {
            refusal = badRequest("请输入正确的手机号");
        }
        if (refusal != null) {
            return refusal;
        }
        m.submittedCard = settlementCard(str(c.params, "bankName"), card.cardNo, holder(c), 2);
        m.reviews.put(ACCOUNT, reviewState(PENDING, ""));
        return AppServer.Reply.ok("提交成功，请等待审核", null);
    }

    /** The merchant's base information, for a record that passed or has none. */
    private AppServer.Reply baseInfo(AppServer.Call c) {
        JsonObject info = new JsonObject();
        for (String field : new String[]{"merchId", "merchName", "legalName", "mcc", "mccName", "merchAddr"}) {
            info.addProperty(field, server.accountOf(c).info.get(field));
        }
        info.add("auditOperation", merchant(c).review(INFO).get("auditOperation"));
        return ok(info);
    }

    /** The rejected base information: the review's opinion and the material last submitted. */
    private AppServer.Reply returnedInfo(AppServer.Call c) {
        Merchant m = merchant(c);
        JsonObject review = m.review(INFO);
        if (!REJECTED.equals(str(review, "auditOperation"))) {
            return AppServer.Reply.fail(NOT_FOUND, "暂无驳回记录");
        }
        JsonObject returned = review.deepCopy();
        if (m.material != null) {
            returned.add("material", m.material);
        }
        return ok(returned);
    }

    /** Resubmits photos (types 2-5) and the terminal address; the base information goes back under review. */
    private AppServer.Reply updateAuthInfo(AppServer.Call c) {
        JsonElement images = c.params.get("imageList");
        String address = str(c.params, "terminalAddr");
        if (images == null || !images.isJsonArray() || images.getAsJsonArray().size() == 0) {
            return badRequest("请上传修改后的图片");
        }
        if (address == null || address.isBlank()) {
            return badRequest("请输入装机地址");
        }
        JsonArray types = new JsonArray();
        for (JsonElement e : images.getAsJsonArray()) {
            JsonObject image = e.getAsJsonObject();
            String type = str(image, "type");
            if (type == null || !type.matches("[2-5]") || !isImage(str(image, "imageData"))) {
                return badRequest("图片有误，请重新拍摄");
            }
            types.add(type);
        }
        Merchant m = merchant(c);
        m.material = new JsonObject();
        m.material.add("imageTypes", types);
        m.material.addProperty("terminalAddr", address);
        m.reviews.put(INFO, reviewState(PENDING, ""));
        server.accountOf(c).info.put("storeCheckStatus", "1");
        server.accountOf(c).info.put("storeCheckMark", "");
        return AppServer.Reply.ok("提交成功", null);
    }

    // ---- MCC levels ----

    /** The first level (parent null) or the children of the parent code, each {mcc, mccName}; null for an unknown parent. */
    private JsonArray mccLevel(String parent) {
        for (JsonElement e : data.getAsJsonArray("mcc")) {
            JsonObject group = e.getAsJsonObject();
            if (parent != null && parent.equals(str(group, "mcc"))) {
                return group.getAsJsonArray("children");
            }
        }
        if (parent != null) {
            return null;
        }
        JsonArray parents = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("mcc")) {
            JsonObject group = new JsonObject();
            group.add("mcc", e.getAsJsonObject().get("mcc"));
            group.add("mccName", e.getAsJsonObject().get("mccName"));
            parents.add(group);
        }
        return parents;
    }

    private AppServer.Reply secondMccs(AppServer.Call c) {
        JsonArray children = noChildMccs ? new JsonArray() : mccLevel(str(c.params, "pMcc"));
        return children == null ? AppServer.Reply.fail(NOT_FOUND, "经营类目不存在") : ok(children);
    }

    /** Every MCC of the second level, in one list. */
    private AppServer.Reply allMccs(AppServer.Call c) {
        JsonArray all = new JsonArray();
        for (JsonElement parent : mccLevel(null)) {
            all.addAll(mccLevel(str(parent.getAsJsonObject(), "mcc")));
        }
        return ok(all);
    }

    // ---- expired ID card ----

    /** A valid replacement ID card (under a getToken token) is recorded for review. */
    private AppServer.Reply certReplace(AppServer.Call c) {
        AppServer.Session owner = server.tokenSession(str(c.params, "token"));
        if (owner == null || !owner.mobile.equals(c.session.mobile)) {
            return AppServer.Reply.fail(Documents.NO_TOKEN, "令牌无效，请重试");
        }
        String idNumber = str(c.params, "accountIdCard");
        LocalDate start = day(str(c.params, "idcardStartTime"));
        LocalDate end = day(str(c.params, "idcardEndTime"));
        if (!isIdNumber(idNumber)) {
            return badRequest("请输入正确的身份证号码");
        }
        if (start == null || end == null || !end.isAfter(start)) {
            return badRequest("请填写正确的身份证有效期");
        }
        if (end.isBefore(LocalDate.now())) {
            return badRequest("身份证已过期，请上传有效期内的身份证");
        }
        JsonObject card = new JsonObject();
        card.addProperty("accountIdCard", idNumber);
        card.addProperty("idcardStartTime", str(c.params, "idcardStartTime"));
        card.addProperty("idcardEndTime", str(c.params, "idcardEndTime"));
        card.addProperty("auditOperation", PENDING);
        merchant(c).idCard = card;
        server.main.idReplacement(server.accountOf(c), PENDING, "");
        return AppServer.Reply.ok("提交成功", null);
    }

    // ---- terminals ----

    /** Binds a terminal serial number to the merchant; a number bound to any merchant is refused. */
    private AppServer.Reply bindTerminal(AppServer.Call c) {
        AppServer.Account account = server.accountOf(c);
        String sn = str(c.params, "terminalSn");
        String address = str(c.params, "terminalAddr");
        if (!account.info.get("merchId").equals(str(c.params, "merchId"))) {
            return badRequest("商户号不符");
        }
        if (sn == null || !sn.matches("[A-Za-z0-9]{6,32}")) {
            return badRequest("请输入正确的终端序列号");
        }
        if (!isMobile(str(c.params, "mobile")) || address == null || address.isBlank()) {
            return badRequest("请输入联系电话和布放地址");
        }
        for (Merchant m : merchants.values()) {
            for (JsonObject terminal : m.terminals) {
                if (str(terminal, "snNo").equalsIgnoreCase(sn)) {
                    return AppServer.Reply.fail(ALREADY_BOUND, "该终端已被绑定");
                }
            }
        }
        JsonObject terminal = new JsonObject();
        terminal.addProperty("snNo", sn);
        terminal.addProperty("termId", String.format("%08d", 10000000 + (++sequence)));
        terminal.addProperty("terminalAddr", address);
        merchant(c).terminals.add(terminal);
        account.info.put("isTerminal", "1");
        return AppServer.Reply.ok("绑定成功", null);
    }

    // ---- helpers and state ----

    private Merchant merchant(AppServer.Call c) {
        return merchant(c.session.mobile);
    }

    private Merchant merchant(String mobile) {
        return merchants.computeIfAbsent(server.accountOf(mobile), k -> new Merchant());
    }

    /** The card with its bank and type, or null when the number is malformed, fails Luhn or has no known bank. */
    private Card card(String cardNo) {
        if (cardNo == null || !cardNo.matches("\\d{15,19}") || !luhn(cardNo)) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray("banks")) {
            JsonObject bank = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> bin : bank.getAsJsonObject("bins").entrySet()) {
                if (cardNo.startsWith(bin.getKey())) {
                    return new Card(cardNo, bank, bin.getValue().getAsString());
                }
            }
        }
        return null;
    }

    /** Null when the rule of the card's bank for authType takes the card, else the refusal. */
    private AppServer.Reply refusal(Card card, String authType) {
        if (card == null) {
            return unknownCard();
        }
        JsonObject rule = card.rule(authType);
        if (rule == null) {
            return AppServer.Reply.fail(NOT_SUPPORTED, card.bankName() + "暂不支持该业务");
        }
        if (!str(rule, "cardTypes").contains(card.type)) {
            return AppServer.Reply.fail(NOT_SUPPORTED, card.bankName() + "暂不支持"
                    + str(data.getAsJsonObject("cardTypes"), card.type) + "，请更换银行卡");
        }
        return null;
    }

    private static AppServer.Reply holderRefusal(String name, String idNumber, String mobile) {
        if (name == null || name.isBlank()) {
            return badRequest("请输入持卡人姓名");
        }
        if (!isIdNumber(idNumber)) {
            return badRequest("请输入正确的身份证号码");
        }
        return isMobile(mobile) ? null : badRequest("请输入正确的手机号");
    }

    private JsonObject packCard(String packType, Card card) {
        JsonObject packed = new JsonObject();
        packed.addProperty("cardId", "C" + (++sequence));
        packed.addProperty("cardPackType", packType);
        packed.addProperty("cardStatus", "0");
        packed.addProperty("bankName", card.bankName());
        packed.addProperty("cardNo", card.cardNo);
        packed.addProperty("cardType", "1".equals(card.type) || "4".equals(card.type) ? "0" : "1");
        return packed;
    }

    private static JsonObject settlementCard(String bankName, String accountNo, String accountName, int accountType) {
        JsonObject card = new JsonObject();
        card.addProperty("isDefaultPosSettle", 1);
        card.addProperty("bankName", bankName);
        card.addProperty("bankAccountNo", accountNo);
        card.addProperty("bankAccountType", accountType);
        card.addProperty("bankAccountName", accountName);
        return card;
    }

    /** The merchant's default settlement card, or null (for the withdrawals paid to it). */
    JsonObject settlementCard(AppServer.Account a) {
        Merchant m = merchants.get(a);
        for (JsonObject card : m == null ? new ArrayList<JsonObject>() : m.settlementCards) {
            if (card.get("isDefaultPosSettle").getAsInt() == 1) {
                return card;
            }
        }
        return null;
    }

    private String holder(AppServer.Call c) {
        for (JsonObject card : merchant(c).settlementCards) {
            if (card.get("isDefaultPosSettle").getAsInt() == 1) {
                return str(card, "bankAccountName");
            }
        }
        Map<String, String> info = server.accountOf(c).info;
        for (String field : new String[]{"accountName", "realName", "legalName"}) {
            if (info.get(field) != null && !info.get(field).isEmpty()) {
                return info.get(field);
            }
        }
        return "";
    }

    /** The settlement account's review: an enterprise's card change when there is one, else the account record's. */
    private AppServer.Reply accountReview(AppServer.Call c) {
        String[] change = server.enterprise.cardChangeAudit(c.session.mobile);
        return ok(change == null ? merchant(c).review(ACCOUNT) : reviewState(change[0], change[1]));
    }

    private static JsonObject reviewState(String operation, String opinion) {
        JsonObject review = new JsonObject();
        review.addProperty("auditOperation", operation);
        review.addProperty("auditOpinion", opinion);
        return review;
    }

    /** A mainland ID number: 17 digits and the ISO 7064 check character. */
    static boolean isIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** yyyyMMdd, with 99991231 for a long-term card; null when it is no date. */
    private static LocalDate day(String text) {
        try {
            return text == null ? null : LocalDate.parse(text, DAY);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static boolean isImage(String base64) {
        try {
            return base64 != null && ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64))) != null;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    private static AppServer.Reply ok(JsonElement data) {
        return AppServer.Reply.ok("成功", data);
    }

    private static AppServer.Reply badRequest(String message) {
        return AppServer.Reply.fail(BAD_REQUEST, message);
    }

    private static AppServer.Reply unknownCard() {
        return AppServer.Reply.fail(UNKNOWN_CARD, "无法识别该银行卡，请核对卡号");
    }

    private static AppServer.Reply wrongCode() {
        return AppServer.Reply.fail(BAD_CODE, "验证码错误或已过期");
    }

    /** A card number with its bank entry and card type ("1" debit, "2" credit, "3" quasi-credit, "4" prepaid). */
    private static final class Card {
        final String cardNo;
        final JsonObject bank;
        final String type;

        Card(String cardNo, JsonObject bank, String type) {
            this.cardNo = cardNo;
            this.bank = bank;
            this.type = type;
        }

        String bankName() {
            return str(bank, "bankName");
        }

        JsonObject rule(String authType) {
            JsonElement rule = authType == null ? null : bank.getAsJsonObject("rules").get(authType);
            return rule == null ? null : rule.getAsJsonObject();
        }

        boolean needsCode(String authType) {
            return rule(authType).get("sms").getAsInt() == 1;
        }
    }

    private static final class Merchant {
        /** Cards of both packs, each with its cardPackType. */
        final List<JsonObject> cards = new ArrayList<>();
        final List<JsonObject> channelAuths = new ArrayList<>();
        final List<JsonObject> settlementCards = new ArrayList<>();
        final List<JsonObject> terminals = new ArrayList<>();
        final Map<String, JsonObject> reviews = new HashMap<>();
        /** A settlement card change waiting for the review of the ACCOUNT record. */
        JsonObject submittedCard;
        JsonObject material;
        JsonObject idCard;

        JsonObject review(String record) {
            return reviews.computeIfAbsent(record, k -> reviewState(NO_RECORD, ""));
        }

        JsonObject card(String packType, String cardNo) {
            for (JsonObject card : cards) {
                if (packType.equals(str(card, "cardPackType")) && str(card, "cardNo").equals(cardNo)) {
                    return card;
                }
            }
            return null;
        }
    }
}
