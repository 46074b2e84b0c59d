// Part of the server stand-in: enterprise merchant onboarding (enterprise information with the
// business licence, settlement account, face check of the legal or authorised person, device and
// documents), the store photos of an onboarded enterprise and the change of its settlement card.
// The merchant's step is account.info's accessNode: 0 new, 7 settlement (and face check), 8 apply,
// then S to sign, 3 in review, 1 approved, 2 rejected as in Onboarding, whose contract and review
// hooks serve here too. The back office's review of store photos and card changes is played by
// the tests through the hooks below.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubs.server.AppServer.BAD_REQUEST;
import static stubs.server.AppServer.str;
import static stubs.server.Onboarding.blank;
import static stubs.server.Onboarding.orEmpty;

public final class Enterprise {

    static final String LEVEL = "1";
    static final int STORE_PHOTO_DAYS = 90;

    private final AppServer server;
    /** The account (which keeps it across a mobile change) -> the enterprise's onboarding material. */
    private final Map<AppServer.Account, Merchant> merchants = new HashMap<>();

    Enterprise(AppServer server) {
        this.server = server;
        server.handle("ocrLicenseUpload", true, c -> ocr(c, "licenseNo"));
        server.handle("ocrIdCardUpload", true, c -> ocr(c, null));
        server.handle("ocrBankCardUpload", true, c -> ocr(c, "cardNo"));
        server.handle("enterpriseMerchantAuth", true, this::merchantAuth);
        server.handle("getMerchAudInfo", true, this::audited);
        server.handle("settlementInfoAuth", true, this::settlement);
        server.handle("portraitLegal", true, c -> portrait(c, true));
        server.handle("portraitAuthentication", true, c -> portrait(c, false));
        server.handle("registerApply", true, this::apply);
        server.handle("ocrBankCardUploadexpiredDate", true, this::storeDeadline);
        server.handle("completeImageInfo", true, this::storePhotos);
        server.handle("completeImageInfoQuery", true, this::storePhotosQuery);
        server.handle("editCompanySettlementCard", true, this::changeCard);
    }

    // ---- test hooks: the back office ----

    /** The back office accepts the store photos, or rejects them with the remark. */
    public void reviewStorePhotos(String mobile, boolean approved, String remark) {
        synchronized (server) {
            server.setMerchantField(mobile, "storeCheckStatus", approved ? "3" : "2");
            server.setMerchantField(mobile, "storeCheckMark", approved ? "" : remark);
        }
    }

    /** The settlement card change waiting for review ("0"), or null. */
    public JsonObject cardChange(String mobile) {
        synchronized (server) {
            Merchant m = merchants.get(server.accountOf(mobile));
            return m == null || !"0".equals(m.cardStatus) ? null : m.cardChange.deepCopy();
        }
    }

    /** The review of the card change: "0" in review, "2" refused with the opinion, "1" done; null when none. */
    String[] cardChangeAudit(String mobile) {
        Merchant m = merchants.get(server.accountOf(mobile));
        return m == null || m.cardStatus == null ? null : new String[] {m.cardStatus, m.cardOpinion};
    }

    // ---- onboarding ----

    /** Recognises a photo (the fields its code carries) and keeps it; required names a field it must hold. */
    private AppServer.Reply ocr(AppServer.Call c, String required) {
        AppServer.Reply refused = checkToken(c);
        if (refused != null) {
            return refused;
        }
        JsonObject fields = Documents.read(str(c.params, "photo"));
        if (fields == null || required != null && blank(str(fields, required))) {
            return AppServer.Reply.fail(Documents.UNREADABLE, "识别失败，请重新拍摄清晰的照片");
        }
        fields.addProperty("fileId", server.documents.store(Base64.getMimeDecoder().decode(str(c.params, "photo"))));
        return AppServer.Reply.ok("识别成功", fields);
    }

    /** The enterprise information: a new or rejected merchant goes on to the settlement step. */
    private AppServer.Reply merchantAuth(AppServer.Call c) {
        Map<String, String> info = server.accountOf(c).info;
        String node = info.get("accessNode");
        if (!"0".equals(node) && !"2".equals(node) && !"7".equals(node) && !"8".equals(node)) {
            return AppServer.Reply.fail(Onboarding.WRONG_STEP, "企业信息不可修改");
        }
        AppServer.Reply refused = checkToken(c);
        if (refused != null) {
            return refused;
        }
        JsonObject p = c.params;
        String mccName = server.onboarding.mcc(str(p, "mcc"));
        String error = blank(str(p, "merchName")) ? "请输入商户名称"
                : !orEmpty(str(p, "licenseNo")).matches("[0-9A-Z]{18}") ? "统一社会信用代码格式错误"
                : !orEmpty(str(p, "licenseStartTime")).matches("\\d{8}") || !orEmpty(str(p, "licenseEndTime")).matches("\\d{8}|长期") ? "请填写营业执照有效期"
                : blank(str(p, "licenseAddr")) ? "请输入经营地址"
                : blank(str(p, "legalName")) ? "请输入法人姓名"
                : !orEmpty(str(p, "legalCertNo")).matches("\\d{17}[\\dXx]") ? "法人身份证号格式错误"
                : mccName == null ? "请选择经营类目"
                : server.onboarding.missingImage(p.get("imageList"), "3", "1", "2");
        if (error != null) {
            return AppServer.Reply.fail(BAD_REQUEST, error);
        }
        p.addProperty("mccName", mccName);
        merchant(c).info = kept(p);
        info.put("merchName", str(p, "merchName"));
        info.put("legalName", str(p, "legalName"));
        info.put("realName", str(p, "legalName"));
        info.put("licenseNo", str(p, "licenseNo"));
        info.put("licenseStartTime", str(p, "licenseStartTime"));
        info.put("licenseEndTime", str(p, "licenseEndTime"));
        info.put("mcc", str(p, "mcc"));
        info.put("mccName", mccName);
        info.put("merchAddr", str(p, "licenseAddr"));
        info.put("gradeMerchLevel", LEVEL);
        info.put("checkRemark", "");
        if ("0".equals(node) || "2".equals(node)) {
            info.put("accessNode", "7");
        }
        return AppServer.Reply.ok("提交成功", null);
    }

    /** merchAudSearchType "1": the enterprise information, "2": the settlement, "0": both without photos. */
    private AppServer.Reply audited(AppServer.Call c) {
        Merchant m = merchant(c);
        String type = orEmpty(str(c.params, "merchAudSearchType"));
        JsonObject step = "1".equals(type) ? m.info : "2".equals(type) ? m.settlement : null;
        if ("0".equals(type) && m.info != null && m.settlement != null) {
            step = m.info.deepCopy();
            for (Map.Entry<String, JsonElement> e : m.settlement.entrySet()) {
                step.add(e.getKey(), e.getValue());
            }
            step.remove("imageList");
            return AppServer.Reply.ok("成功", step);
        }
        if (step == null) {
            return AppServer.Reply.fail(Onboarding.WRONG_STEP, "暂无审核资料");
        }
        JsonObject data = step.deepCopy();
        data.add("imageList", withPictures(step.getAsJsonArray("imageList")));
        return AppServer.Reply.ok("成功", data);
    }

    /** Corporate ("G") or private ("S") settlement; the face check of the person who settles follows. */
    private AppServer.Reply settlement(AppServer.Call c) {
        Map<String, String> info = server.accountOf(c).info;
        if (!"7".equals(info.get("accessNode")) && !"8".equals(info.get("accessNode"))) {
            return AppServer.Reply.fail(Onboarding.WRONG_STEP, "请先提交企业信息");
        }
        AppServer.Reply refused = checkToken(c);
        if (refused != null) {
            return refused;
        }
        JsonObject p = c.params;
        Merchant m = merchant(c);
        if (m.settlement != null && (p.get("imageList") == null || p.getAsJsonArray("imageList").size() == 0)) {
            // The screen in edit mode shows the photos on record and sends none: they stay.
            p.add("imageList", m.settlement.getAsJsonArray("imageList").deepCopy());
        }
        String error = account(p, info, "accountId", "bankMobilePhone");
        if (error == null && "S".equals(str(p, "accountType")) && "0".equals(str(p, "legalSettlement"))) {
            error = !orEmpty(str(p, "authorizerIdCard")).matches("\\d{17}[\\dXx]") ? "被授权人证件号格式错误"
                    : !orEmpty(str(p, "authorizerIdCardStartTime")).matches("\\d{8}") || blank(str(p, "authorizerIdCardEndTime")) ? "请填写被授权人身份证有效期"
                    : blank(str(p, "authorizerAddr")) ? "请输入住所或工作单位地址"
                    : server.onboarding.missingImage(p.get("imageList"), "23", "24");
        }
        if (error != null) {
            return AppServer.Reply.fail(BAD_REQUEST, error);
        }
        m.settlement = kept(p);
        info.put("accountName", str(p, "accountName"));
        info.put("settleType", settleType(p));
        info.put("legalSettlement", orEmpty(str(p, "legalSettlement")));
        info.put("accessNode", "7");
        settleTo(c.session.mobile, p, "accountId");
        return AppServer.Reply.ok("提交成功", null);
    }

    /**
     * The face check: the legal person's (legal) or the authorised settler's. The photo is the
     * capture's Base64 text, Base64-encoded again; its code carries the name of the face.
     */
    private AppServer.Reply portrait(AppServer.Call c, boolean legal) {
        Map<String, String> info = server.accountOf(c).info;
        Merchant m = merchant(c);
        if (!"7".equals(info.get("accessNode")) || m.settlement == null) {
            return AppServer.Reply.fail(Onboarding.WRONG_STEP, "请先提交结算信息");
        }
        AppServer.Reply refused = checkToken(c);
        if (refused != null) {
            return refused;
        }
        if (legal == "0".equals(str(m.settlement, "legalSettlement"))) {
            return AppServer.Reply.fail(BAD_REQUEST, legal ? "请由被授权人进行人脸认证" : "请由法人进行人脸认证");
        }
        String name = legal ? info.get("legalName") : str(m.settlement, "accountName");
        JsonObject face;
        try {
            face = Documents.read(new String(Base64.getDecoder().decode(orEmpty(str(c.params, "photo"))), UTF_8));
        } catch (IllegalArgumentException e) {
            face = null;
        }
        if (face == null) {
            return AppServer.Reply.fail(Documents.UNREADABLE, "未检测到人脸，请重新认证");
        }
        if (!name.equals(str(face, "name"))) {
            return AppServer.Reply.fail(Onboarding.FACE_MISMATCH, "人脸与" + (legal ? "法人" : "被授权人") + "身份信息不一致，请重新认证");
        }
        info.put("accessNode", "8");
        return AppServer.Reply.ok("认证成功", null);
    }

    /** The device and the documents; the contract is signed next. */
    private AppServer.Reply apply(AppServer.Call c) {
        Map<String, String> info = server.accountOf(c).info;
        if (!"8".equals(info.get("accessNode")) && !"L".equals(info.get("accessNode"))) {
            return AppServer.Reply.fail(Onboarding.WRONG_STEP, "请先完成人脸认证");
        }
        AppServer.Reply refused = checkToken(c);
        if (refused != null) {
            return refused;
        }
        String error = blank(str(c.params, "snNo")) ? "请输入机身序列号" : server.onboarding.missingImage(c.params.get("imageList"), "5", "11", "101", "27", "26");
        if (error != null) {
            return AppServer.Reply.fail(BAD_REQUEST, error);
        }
        merchant(c).appliedOn = LocalDate.now();
        info.put("signStatus", "0");
        info.put("accessNode", "S");
        return AppServer.Reply.ok("提交成功", null);
    }

    // ---- store photos ----

    /** The date by which the store photos are due: some days after the application. */
    private AppServer.Reply storeDeadline(AppServer.Call c) {
        AppServer.Reply refused = checkMerchId(c);
        if (refused != null) {
            return refused;
        }
        Merchant m = merchant(c);
        JsonObject data = new JsonObject();
        data.addProperty("imgExpiredDate", (m.appliedOn == null ? LocalDate.now() : m.appliedOn).plusDays(STORE_PHOTO_DAYS).toString());
        return AppServer.Reply.ok("成功", data);
    }

    /** Door (101), interior (26) and cashier (27) photos, operator (28) optional, three at most of each. */
    private AppServer.Reply storePhotos(AppServer.Call c) {
        Map<String, String> info = server.accountOf(c).info;
        AppServer.Reply refused = checkMerchId(c);
        if (refused == null) {
            refused = checkToken(c);
        }
        if (refused != null) {
            return refused;
        }
        if (!"1".equals(info.get("accessNode")) || "1".equals(info.get("storeCheckStatus"))) {
            return AppServer.Reply.fail(Onboarding.WRONG_STEP, "门店照片不可提交");
        }
        JsonElement images = c.params.get("imageList");
        String error = server.onboarding.missingImage(images, "101", "26", "27");
        Map<String, Integer> counts = new HashMap<>();
        for (JsonElement e : error == null ? images.getAsJsonArray() : new JsonArray()) {
            if (counts.merge(str(e.getAsJsonObject(), "imgType"), 1, Integer::sum) > 3) {
                error = "每类照片最多3张";
            }
        }
        if (error != null) {
            return AppServer.Reply.fail(BAD_REQUEST, error);
        }
        merchant(c).store = kept(c.params).getAsJsonArray("imageList");
        info.put("storeCheckStatus", "1");
        info.put("storeCheckMark", "");
        return AppServer.Reply.ok("提交成功", null);
    }

    /** The last store photos and the review's remark. */
    private AppServer.Reply storePhotosQuery(AppServer.Call c) {
        AppServer.Reply refused = checkMerchId(c);
        if (refused != null) {
            return refused;
        }
        Merchant m = merchant(c);
        JsonObject data = new JsonObject();
        data.addProperty("authMessage", orEmpty(server.accountOf(c).info.get("storeCheckMark")));
        data.add("imageList", withPictures(m.store));
        return AppServer.Reply.ok("成功", data);
    }

    // ---- settlement card change ----

    /** A new settlement account of an onboarded enterprise, kept for the back office's review. */
    private AppServer.Reply changeCard(AppServer.Call c) {
        Map<String, String> info = server.accountOf(c).info;
        Merchant m = merchant(c);
        if (!"1".equals(info.get("accessNode")) || "0".equals(m.cardStatus)) {
            return AppServer.Reply.fail(Onboarding.WRONG_STEP, "0".equals(m.cardStatus) ? "结算信息变更审核中" : "商户未审核通过");
        }
        AppServer.Reply refused = checkToken(c);
        if (refused != null) {
            return refused;
        }
        JsonObject p = c.params;
        String error = account(p, info, "accountCardNo", "accountMobile");
        if (error == null && "G".equals(str(p, "accountType"))) {
            error = server.onboarding.missingImage(p.get("imageList"), "11");
        } else if (error == null && "0".equals(str(p, "legalSettlement")) && !str(p, "accountName").equals(info.get("accountName"))) {
            error = "账户名与被授权人不一致";
        }
        if (error != null) {
            return AppServer.Reply.fail(BAD_REQUEST, error);
        }
        m.cardChange = kept(p);
        m.cardStatus = "0";
        m.cardOpinion = "";
        return AppServer.Reply.ok("提交成功", null);
    }

    /** The back office approves the card change (the account becomes the settlement card), or refuses it. */
    public void reviewCardChange(String mobile, boolean approved, String opinion) {
        synchronized (server) {
            Merchant m = merchant(mobile);
            if (approved) {
                server.setMerchantField(mobile, "accountName", str(m.cardChange, "accountName"));
                server.setMerchantField(mobile, "settleType", settleType(m.cardChange));
                server.setMerchantField(mobile, "legalSettlement", orEmpty(str(m.cardChange, "legalSettlement")));
                settleTo(mobile, m.cardChange, "accountCardNo");
            }
            m.cardStatus = approved ? "1" : "2";
            m.cardOpinion = approved ? "" : opinion;
        }
    }

    // ---- checks ----

    /**
     * The message for a settlement account that is not whole, or null: a corporate account in the
     * enterprise's name, or a private one with its reserved mobile and bank card photo (the legal
     * person's in the legal person's name), opened at a branch in the chosen city.
     */
    private String account(JsonObject p, Map<String, String> info, String number, String mobile) {
        String type = str(p, "accountType");
        boolean corporate = "G".equals(type);
        return !corporate && !"S".equals(type) ? "请选择结算类型"
                : !corporate && !"1".equals(str(p, "legalSettlement")) && !"0".equals(str(p, "legalSettlement")) ? "请选择结算人"
                : blank(str(p, "accountName")) ? "请输入账户名称"
                : corporate && !str(p, "accountName").equals(info.get("merchName")) ? "对公账户名称须与商户名称一致"
                : "1".equals(str(p, "legalSettlement")) && !str(p, "accountName").equals(info.get("legalName")) ? "账户名称须与法人姓名一致"
                : !orEmpty(str(p, number)).matches(corporate ? "\\d{8,30}" : "\\d{12,19}") ? "结算账号格式错误"
                : server.onboarding.city(str(p, "bankProvince"), str(p, "bankCity")) == null ? "请选择开户行所在地"
                : server.onboarding.branch(str(p, "bankCode"), str(p, "typeCode"), str(p, "bankCity")) == null ? "请选择开户行支行"
                : !corporate && !AppServer.isMobile(str(p, mobile)) ? "请输入正确的银行预留手机号"
                : "1".equals(str(p, "legalSettlement")) ? server.onboarding.missingImage(p.get("imageList"), "4") : null;
    }

    /** Makes the submitted account, whose number is in the field, the merchant's settlement card. */
    private void settleTo(String mobile, JsonObject p, String number) {
        server.cards.setSettlementCard(mobile, server.onboarding.bankName(str(p, "typeCode")), str(p, number),
                str(p, "accountName"), "G".equals(str(p, "accountType")) ? 1 : 2);
    }

    /** settleType as information answers it: "2" corporate, "1" the legal person's, "0" an authorised person's. */
    private static String settleType(JsonObject p) {
        return "G".equals(str(p, "accountType")) ? "2" : str(p, "legalSettlement");
    }

    private AppServer.Reply checkToken(AppServer.Call c) {
        AppServer.Session owner = server.tokenSession(str(c.params, "token"));
        return owner == null || !owner.mobile.equals(c.session.mobile) ? AppServer.Reply.fail(Documents.NO_TOKEN, "令牌无效，请重试") : null;
    }

    private AppServer.Reply checkMerchId(AppServer.Call c) {
        return server.accountOf(c).info.get("merchId").equals(str(c.params, "merchId")) ? null : AppServer.Reply.fail(BAD_REQUEST, "商户号错误");
    }

    /** The request as kept: without its token, and with its images by type and file id only. */
    private static JsonObject kept(JsonObject p) {
        JsonObject copy = p.deepCopy();
        copy.remove("token");
        JsonArray images = new JsonArray();
        if (p.get("imageList") != null && p.get("imageList").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("imageList")) {
                JsonObject image = new JsonObject();
                image.addProperty("imgType", str(e.getAsJsonObject(), "imgType"));
                image.addProperty("fileId", str(e.getAsJsonObject(), "fileId"));
                images.add(image);
            }
        }
        copy.add("imageList", images);
        return copy;
    }

    /** The images with their pictures (Base64) as uploaded. */
    private JsonArray withPictures(JsonArray images) {
        JsonArray list = new JsonArray();
        for (JsonElement e : images == null ? new JsonArray() : images) {
            JsonObject image = e.getAsJsonObject().deepCopy();
            image.addProperty("img", Base64.getEncoder().encodeToString(server.documents.image(str(image, "fileId"))));
            list.add(image);
        }
        return list;
    }

    private Merchant merchant(AppServer.Call c) {
        return merchant(c.session.mobile);
    }

    private Merchant merchant(String mobile) {
        return merchants.computeIfAbsent(server.accountOf(mobile), k -> new Merchant());
    }

    /** What an enterprise submitted: each step's request as kept, its store photos and card change. */
    private static final class Merchant {
        JsonObject info;
        JsonObject settlement;
        LocalDate appliedOn;
        JsonArray store;
        JsonObject cardChange;
        /** "0" in review, "1" approved, "2" refused; null when no change was asked for. */
        String cardStatus;
        String cardOpinion = "";
    }
}
