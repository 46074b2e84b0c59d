// Part of the server stand-in: personal merchant onboarding (identity, face, merchant information,
// contract, review, resubmission, supplementary photos), the pickers' reference data (a small
// data file beside this one, reference.json) and the UnionPay small-merchant report. The merchant's
// step is account.info's accessNode: 0 new, 4 face, 5 merchant information, S to sign, 3 in review,
// 1 approved, 2 rejected. The e-contract provider, the back office's review and UnionPay are not
// here; the tests play them through the hooks below.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubs.server.AppServer.BAD_REQUEST;
import static stubs.server.AppServer.str;

public final class Onboarding {

    static final String WRONG_STEP = "05010290";
    static final String FACE_MISMATCH = "05010291";
    /** authentication's code when the liveness comparisons are used up (the app offers the photo). */
    static final String FACE_LIMIT = "41";
    static final int MAX_FACE_TRIES = 3;
    /** The names of the photos by image type, for the messages on a missing one. */
    static final Map<String, String> IMAGES = Map.ofEntries(Map.entry("3", "营业执照照片"), Map.entry("1", "法人身份证人像面"),
            Map.entry("2", "法人身份证国徽面"), Map.entry("4", "银行卡照片"), Map.entry("23", "被授权人身份证人像面"),
            Map.entry("24", "被授权人身份证国徽面"), Map.entry("5", "法人手持身份证照片"), Map.entry("11", "开户许可证照片"),
            Map.entry("101", "门头照"), Map.entry("26", "经营场所照"), Map.entry("27", "收银台照"));

    private final AppServer server;
    private final JsonObject reference;
    /** The account (which keeps it across a mobile change) -> the merchant's onboarding material. */
    private final Map<AppServer.Account, Merchant> merchants = new HashMap<>();

    Onboarding(AppServer server) {
        this.server = server;
        try {
            reference = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/stubs/server/reference.json")), UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("reference.json", e);
        }
        server.handle("identityAuth", true, this::identityAuth);
        server.handle("imageUpload", true, this::imageUpload);
        server.handle("authentication", true, this::authentication);
        server.handle("addBasicInfo", true, this::addBasicInfo);
        server.handle("contractGene", true, this::contractGene);
        server.handle("rejectEdit", true, this::rejectEdit);
        server.handle("microAdd", true, this::microAdd);
        server.handle("commonMccs", true, c -> AppServer.Reply.ok("成功", reference.get("mccs")));
        server.handle("queryProvinceList", true, c -> AppServer.Reply.ok("成功", reference.get("provinces")));
        server.handle("queryCityList", true, this::cityList);
        server.handle("queryBankList", true, this::bankList);
        server.handle("querySubbranchList", true, this::branchList);
        server.handle("professionInfoQuery", true, this::professions);
        server.handle("cupsReportQuery", true, this::reportStatus);
        server.handle("queryXwBindState", true, this::bindState);
        server.handle("queryUnionNameSwitch", true, this::nameSwitch);
        server.handle("reportInfo", true, this::reportInfo);
        server.handle("updateReportInfo", true, this::updateReport);
        server.handle("getChannelMerchInfo", true, this::unionName);
        server.handle("updateUnionNameAndMcc", true, this::updateUnionName);
        server.page("eContract.do", "电子协议签约");
    }

    // ---- test hooks: the e-contract provider, the back office and UnionPay ----

    /** When set, branch queries come back with no branch list (for the bank picker's empty answer). */
    public boolean noBranchList;
    /** A profession code that the profession queries leave out (for the picker's missing preset). */
    public String professionLeftOut;

    /** The merchant signs the contract on the provider's page; answers the page's success URL. */
    public String sign(String mobile) {
        synchronized (server) {
            Merchant m = merchant(mobile);
            if (m.contractUrl == null) {
                throw new IllegalStateException("no contract for " + mobile);
            }
            server.setMerchantField(mobile, "signStatus", "1");
            server.setMerchantField(mobile, "accessNode", "3");
            return m.contractUrl + "&result=success";
        }
    }

    /** The back office approves the merchant in review, or rejects it with the remark. */
    public void review(String mobile, boolean approved, String remark) {
        synchronized (server) {
            server.setMerchantField(mobile, "accessNode", approved ? "1" : "2");
            server.setMerchantField(mobile, "checkRemark", approved ? "" : remark);
        }
    }

    /** UnionPay answers the merchant's report: success, or failure with the reason. */
    public void reportResult(String mobile, boolean success, String reason) {
        synchronized (server) {
            Merchant m = merchant(mobile);
            report(m, mobile);
            m.cupsFlag = success ? "1" : "2";
            m.cupsFailReason = success ? "" : reason;
        }
    }

    /** The report as last submitted (the fields updateReportInfo takes), or null. */
    public JsonObject report(String mobile) {
        synchronized (server) {
            Merchant m = merchants.get(server.accountOf(mobile));
            return m == null || m.report == null ? null : m.report.deepCopy();
        }
    }

    // ---- onboarding ----

    private AppServer.Reply identityAuth(AppServer.Call c) {
        Map<String, String> info = server.accountOf(c).info;
        if (!"0".equals(info.get("accessNode")) && !"4".equals(info.get("accessNode"))) {
            return AppServer.Reply.fail(WRONG_STEP, "身份信息已提交");
        }
        JsonObject p = c.params;
        String error = blank(str(p, "accountName")) ? "请填写姓名"
                : !orEmpty(str(p, "accountIdCard")).matches("\\d{17}[\\dXx]") ? "身份证号格式错误"
                : !AppServer.isMobile(str(p, "accountMobile")) ? "请输入正确的预留手机号"
                : !orEmpty(str(p, "accountCardNo")).matches("\\d{12,19}") ? "银行卡号格式错误"
                : !orEmpty(str(p, "accountIdcardStartTime")).matches("\\d{8}") || blank(str(p, "accountIdcardEndTime")) ? "请填写身份证有效期"
                : city(str(p, "provinceCode"), str(p, "cityCode")) == null ? "请选择开户地区"
                : branch(str(p, "bankCode"), str(p, "typeCode"), str(p, "cityCode")) == null ? "请选择开户行" : null;
        if (error != null) {
            return AppServer.Reply.fail(BAD_REQUEST, error);
        }
        merchant(c).identity = p.deepCopy();
        info.put("legalName", str(p, "accountName"));
        info.put("realName", str(p, "accountName"));
        info.put("accountName", str(p, "accountName"));
        info.put("gradeMerchLevel", "3");
        info.put("accessNode", "4");
        server.cards.setSettlementCard(c.session.mobile, bankName(str(p, "typeCode")), str(p, "accountCardNo"), str(p, "accountName"), 2);
        return AppServer.Reply.ok("身份信息提交成功", null);
    }

    /** imageType "1": the liveness capture; "2": the face photo. */
    private AppServer.Reply imageUpload(AppServer.Call c) {
        String type = str(c.params, "imageType");
        byte[] image = image(str(c.params, "imageData"));
        if (!"1".equals(type) && !"2".equals(type) || image == null) {
            return AppServer.Reply.fail(BAD_REQUEST, "请上传人脸照片");
        }
        Merchant m = merchant(c);
        m.faceType = type;
        m.face = str(c.params, "imageData");
        return AppServer.Reply.ok("上传成功", null);
    }

    /**
     * isNeedCheck "0" compares the liveness capture with the identity (the capture's code carries
     * the name); "1" takes the face photo for manual review.
     */
    private AppServer.Reply authentication(AppServer.Call c) {
        Map<String, String> info = server.accountOf(c).info;
        Merchant m = merchant(c);
        if (!"4".equals(info.get("accessNode"))) {
            return AppServer.Reply.fail(WRONG_STEP, "请先提交身份信息");
        }
        boolean compare = "0".equals(str(c.params, "isNeedCheck"));
        if (m.face == null || compare != "1".equals(m.faceType)) {
            return AppServer.Reply.fail(BAD_REQUEST, compare ? "请先进行刷脸认证" : "请先上传人脸认证照片");
        }
        if (compare) {
            if (m.faceFailures >= MAX_FACE_TRIES) {
                return AppServer.Reply.fail(FACE_LIMIT, "活体认证次数超限");
            }
            JsonObject fields = Documents.read(m.face);
            if (fields == null || !info.get("legalName").equals(str(fields, "name"))) {
                m.faceFailures++;
                m.face = null;
                return AppServer.Reply.fail(m.faceFailures >= MAX_FACE_TRIES ? FACE_LIMIT : FACE_MISMATCH,
                        m.faceFailures >= MAX_FACE_TRIES ? "活体认证次数超限" : "人脸与身份证信息不一致，请重新认证");
            }
        }
        info.put("accessNode", "5");
        return AppServer.Reply.ok("实名认证成功", null);
    }

    private AppServer.Reply addBasicInfo(AppServer.Call c) {
        Map<String, String> info = server.accountOf(c).info;
        if (!"5".equals(info.get("accessNode"))) {
            return AppServer.Reply.fail(WRONG_STEP, "请先完成实名认证");
        }
        JsonObject p = c.params;
        boolean photos = "1".equals(str(p, "isUpRecordFlair"));
        String error = blank(str(p, "snNo")) ? "请输入机身序列号"
                : mcc(str(p, "mcc")) == null ? "请选择行业类别"
                : city(str(p, "provinceCode"), str(p, "cityCode")) == null ? "请选择省市区"
                : str(p, "countyCode") != null && city(str(p, "cityCode"), str(p, "countyCode")) == null ? "请选择区县"
                : blank(str(p, "licenseAddr")) ? "请输入详细地址"
                : profession(str(p, "profession")) == null ? "请选择职业"
                : blank(str(p, "workplace")) ? "请输入公司名称"
                : photos ? missingImage(p.get("imageList"), "101", "27", "26") : null;
        if (error != null) {
            return AppServer.Reply.fail(BAD_REQUEST, error);
        }
        Merchant m = merchant(c);
        m.basic = p.deepCopy();
        info.put("mcc", str(p, "mcc"));
        info.put("mccName", mcc(str(p, "mcc")));
        info.put("merchAddr", str(p, "provinceName") + str(p, "cityName") + orEmpty(str(p, "countyName")) + str(p, "licenseAddr"));
        info.put("merchName", blank(str(p, "alipayMerName")) ? "个体户" + info.get("legalName") : str(p, "alipayMerName"));
        info.put("microAddFlag", photos ? "1" : "0");
        info.put("accessNode", "S");
        JsonObject data = new JsonObject();
        data.addProperty("merchId", info.get("merchId"));
        return AppServer.Reply.ok("提交成功", data);
    }

    /** The contract's H5 page; the provider's page calls back, and the app polls information. */
    private AppServer.Reply contractGene(AppServer.Call c) {
        AppServer.Account a = server.accountOf(c);
        String node = a.info.get("accessNode");
        if (!a.mobile.equals(str(c.params, "mobile"))) {
            return AppServer.Reply.fail(BAD_REQUEST, "手机号与登录账号不一致");
        }
        if (!"S".equals(node) && !"a".equals(node) && !"b".equals(node) && !"6".equals(node)) {
            return AppServer.Reply.fail(WRONG_STEP, "当前没有待签约的协议");
        }
        Merchant m = merchant(c);
        m.contractUrl = c.baseUrl + "/v1/posmerapp/eContract.do?contractNo=C" + a.info.get("merchId");
        JsonObject data = new JsonObject();
        data.addProperty("signH5", m.contractUrl);
        return AppServer.Reply.ok("成功", data);
    }

    /** Resubmission of rejected material: the new photos' ids; the merchant goes back to review. */
    private AppServer.Reply rejectEdit(AppServer.Call c) {
        Map<String, String> info = server.accountOf(c).info;
        if (!"2".equals(info.get("accessNode"))) {
            return AppServer.Reply.fail(WRONG_STEP, "当前资料不可修改");
        }
        JsonElement images = c.params.get("imageList");
        String error = images == null || !images.isJsonArray() || images.getAsJsonArray().size() == 0 ? "请重新上传资料"
                : "1".equals(str(c.params, "isUpRecordFlair")) ? missingImage(images, "101", "27", "26") : missingImage(images);
        if (error != null) {
            return AppServer.Reply.fail(BAD_REQUEST, error);
        }
        info.put("checkRemark", "");
        info.put("accessNode", "3");
        return AppServer.Reply.ok("提交成功", null);
    }

    /** Supplementary store photos (door 101, cashier 27, premises 26), then awaiting review. */
    private AppServer.Reply microAdd(AppServer.Call c) {
        Map<String, String> info = server.accountOf(c).info;
        if (!"1".equals(info.get("microAddOpenStatus"))) {
            return AppServer.Reply.fail(WRONG_STEP, "未开通资质补录");
        }
        String error = missingImage(c.params.get("imageList"), "101", "27", "26");
        if (error != null) {
            return AppServer.Reply.fail(BAD_REQUEST, error);
        }
        info.put("microAddFlag", "2");
        info.put("microAddRemark", "");
        return AppServer.Reply.ok("提交成功", null);
    }

    // ---- pickers ----

    /** The cities of a province, or the counties of a city (both sent as provinceCode). */
    private AppServer.Reply cityList(AppServer.Call c) {
        JsonElement list = reference.getAsJsonObject("cities").get(orEmpty(str(c.params, "provinceCode")));
        return AppServer.Reply.ok("成功", list == null ? new JsonArray() : list);
    }

    private AppServer.Reply bankList(AppServer.Call c) {
        String name = orEmpty(str(c.params, "typeName")).trim();
        JsonArray banks = new JsonArray();
        for (JsonElement bank : reference.getAsJsonArray("banks")) {
            if (str(bank.getAsJsonObject(), "typeName").contains(name)) {
                banks.add(bank);
            }
        }
        JsonObject data = new JsonObject();
        data.add("bankList", banks);
        return AppServer.Reply.ok("成功", data);
    }

    private AppServer.Reply branchList(AppServer.Call c) {
        String name = orEmpty(str(c.params, "bankName")).trim();
        String cityCode = orEmpty(str(c.params, "cityCode"));
        JsonArray branches = new JsonArray();
        for (JsonElement e : reference.getAsJsonArray("branches")) {
            JsonObject branch = e.getAsJsonObject();
            if (str(branch, "typeCode").equals(str(c.params, "typeCode")) && str(branch, "bankName").contains(name)
                    && (cityCode.isEmpty() || cityCode.equals(str(branch, "cityCode")))) {
                JsonObject row = new JsonObject();
                row.addProperty("bankCode", str(branch, "bankCode"));
                row.addProperty("bankName", str(branch, "bankName"));
                branches.add(row);
            }
        }
        JsonObject data = new JsonObject();
        if (!noBranchList) {
            data.add("subBankList", branches);
        }
        return AppServer.Reply.ok("成功", data);
    }

    /** The top professions, or the children of parentCode. */
    private AppServer.Reply professions(AppServer.Call c) {
        String parent = str(c.params, "parentCode");
        JsonArray list = new JsonArray();
        for (JsonElement e : reference.getAsJsonArray("professions")) {
            if (Objects.equals(parent, str(e.getAsJsonObject(), "parentCode")) && !str(e.getAsJsonObject(), "code").equals(professionLeftOut)) {
                list.add(e);
            }
        }
        return AppServer.Reply.ok("成功", list);
    }

    // ---- UnionPay report ----

    /** cupsFlagU "0": reported, awaiting UnionPay; "1" succeeded; "2" failed with cupsFailReason. */
    private AppServer.Reply reportStatus(AppServer.Call c) {
        Merchant m = merchant(c);
        JsonObject data = new JsonObject();
        data.addProperty("cupsFlagU", m.cupsFlag);
        data.addProperty("cupsFailReason", m.cupsFailReason);
        return AppServer.Reply.ok("成功", data);
    }

    private AppServer.Reply bindState(AppServer.Call c) {
        Map<String, String> info = server.accountOf(c).info;
        JsonObject data = new JsonObject();
        boolean bound = "1".equals(info.get("isTerminal"));
        data.addProperty("bindState", bound ? "1" : "0");
        data.addProperty("unionId", "U" + info.get("merchId"));
        data.addProperty("posMsg", bound ? "终端已绑定" : "终端未绑定，请先绑定终端");
        return AppServer.Reply.ok("成功", data);
    }

    /** The name may be changed once, after a successful report. */
    private AppServer.Reply nameSwitch(AppServer.Call c) {
        Merchant m = merchant(c);
        JsonObject data = new JsonObject();
        data.addProperty("switchStatus", "1".equals(m.cupsFlag) && !m.nameChanged ? "1" : "0");
        return AppServer.Reply.ok("成功", data);
    }

    private AppServer.Reply reportInfo(AppServer.Call c) {
        AppServer.Account a = server.accountOf(c);
        if (!a.info.get("merchId").equals(str(c.params, "merchId"))) {
            return AppServer.Reply.fail(BAD_REQUEST, "商户号错误");
        }
        Merchant m = merchant(c);
        JsonObject data = report(m, a.mobile).deepCopy();
        JsonArray images = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("imageList")) {
            JsonObject image = new JsonObject();
            image.addProperty("imgType", str(e.getAsJsonObject(), "imgType"));
            image.addProperty("fileId", str(e.getAsJsonObject(), "fileId"));
            image.addProperty("img", Base64.getEncoder().encodeToString(server.documents.image(str(e.getAsJsonObject(), "fileId"))));
            images.add(image);
        }
        data.add("imageList", images);
        data.addProperty("cupsFailReason", m.cupsFailReason);
        return AppServer.Reply.ok("成功", data);
    }

    /** A failed report resubmitted with corrected material; UnionPay is asked again. */
    private AppServer.Reply updateReport(AppServer.Call c) {
        AppServer.Account a = server.accountOf(c);
        JsonObject p = c.params;
        AppServer.Session owner = server.tokenSession(str(p, "token"));
        if (owner == null || !owner.mobile.equals(a.mobile)) {
            return AppServer.Reply.fail(Documents.NO_TOKEN, "令牌无效，请重试");
        }
        Merchant m = merchant(c);
        if (!a.info.get("merchId").equals(str(p, "merchantId")) || !"2".equals(m.cupsFlag)) {
            return AppServer.Reply.fail(WRONG_STEP, "当前报备信息不可修改");
        }
        JsonObject province = null;
        for (JsonElement e : reference.getAsJsonArray("provinces")) {
            province = str(e.getAsJsonObject(), "cityCode").equals(str(p, "provinceCode")) ? e.getAsJsonObject() : province;
        }
        JsonObject city = city(str(p, "provinceCode"), str(p, "cityCode"));
        JsonObject county = city(str(p, "cityCode"), str(p, "countyCode"));
        JsonObject branch = branch(str(p, "bankCode"), str(p, "typeCode"), null);
        String error = blank(str(p, "accountName")) ? "请填写姓名"
                : city == null || county == null ? "请选择省市区"
                : blank(str(p, "address")) ? "请填写详细地址"
                : mcc(str(p, "mcc")) == null ? "请选择行业类别"
                : !orEmpty(str(p, "accountId")).matches("\\d{12,19}") ? "银行卡号格式错误"
                : branch == null ? "请选择开户行"
                : p.get("imageList") == null || p.getAsJsonArray("imageList").size() == 0 ? "请上传证件照片"
                : missingImage(p.get("imageList"));
        if (error != null) {
            return AppServer.Reply.fail(BAD_REQUEST, error);
        }
        JsonObject r = m.report;
        r.addProperty("accountName", str(p, "accountName"));
        r.addProperty("accountId", str(p, "accountId"));
        r.addProperty("merchAddr", str(p, "address"));
        r.addProperty("provinceCode", str(p, "provinceCode"));
        r.addProperty("provinceName", str(province, "cityName"));
        r.addProperty("bigCityCode", str(p, "cityCode"));
        r.addProperty("bigCityName", str(city, "cityName"));
        r.addProperty("countyCode", str(p, "countyCode"));
        r.addProperty("countyName", str(county, "cityName"));
        r.addProperty("mcc", str(p, "mcc"));
        r.addProperty("mccName", mcc(str(p, "mcc")));
        r.addProperty("typeCode", str(p, "typeCode"));
        r.addProperty("typeName", str(p, "typeName"));
        r.addProperty("bankCode", str(p, "bankCode"));
        r.addProperty("bankName", str(branch, "bankName"));
        r.add("imageList", p.getAsJsonArray("imageList").deepCopy());
        m.cupsFlag = "0";
        m.cupsFailReason = "";
        return AppServer.Reply.ok("提交成功", null);
    }

    private AppServer.Reply unionName(AppServer.Call c) {
        Merchant m = merchant(c);
        if (!"1".equals(m.cupsFlag)) {
            return AppServer.Reply.fail(WRONG_STEP, "银联报备成功后方可修改经营名称");
        }
        JsonObject r = m.report;
        JsonObject data = new JsonObject();
        data.addProperty("mcc", str(r, "mcc"));
        data.addProperty("mccName", str(r, "mccName"));
        data.addProperty("unionAliasNamePrefix", "个体户" + orEmpty(str(r, "accountName")));
        data.addProperty("unionMerchantName", str(r, "unionMerchantName"));
        return AppServer.Reply.ok("成功", data);
    }

    private AppServer.Reply updateUnionName(AppServer.Call c) {
        Merchant m = merchant(c);
        if (!"1".equals(m.cupsFlag) || m.nameChanged) {
            return AppServer.Reply.fail(WRONG_STEP, "经营名称不可修改");
        }
        String mccName = mcc(str(c.params, "mcc"));
        if (mccName == null) {
            return AppServer.Reply.fail(BAD_REQUEST, "请重新选择行业类型");
        }
        if (blank(str(c.params, "unionMerchantName"))) {
            return AppServer.Reply.fail(BAD_REQUEST, "请填写经营名称");
        }
        m.report.addProperty("mcc", str(c.params, "mcc"));
        m.report.addProperty("mccName", mccName);
        m.report.addProperty("unionMerchantName", str(c.params, "unionMerchantName").trim());
        m.nameChanged = true;
        Map<String, String> info = server.accountOf(c).info;
        info.put("mcc", str(c.params, "mcc"));
        info.put("mccName", mccName);
        return AppServer.Reply.ok("修改成功", null);
    }

    /** The report made from the onboarding material, the first time it is needed. */
    private JsonObject report(Merchant m, String mobile) {
        if (m.report == null) {
            Map<String, Object> account = server.account(mobile);
            JsonObject id = m.identity == null ? new JsonObject() : m.identity;
            JsonObject basic = m.basic == null ? new JsonObject() : m.basic;
            JsonObject r = new JsonObject();
            r.addProperty("merchId", (String) account.get("merchId"));
            r.addProperty("accountName", str(id, "accountName"));
            r.addProperty("contactsCertNo", str(id, "accountIdCard"));
            r.addProperty("accountId", str(id, "accountCardNo"));
            r.addProperty("typeCode", str(id, "typeCode"));
            r.addProperty("typeName", str(id, "typeName"));
            r.addProperty("bankCode", str(id, "bankCode"));
            r.addProperty("bankName", str(id, "bankName"));
            r.addProperty("bankProvince", str(id, "provinceCode"));
            r.addProperty("bankProvinceName", str(id, "provinceName"));
            r.addProperty("bankCity", str(id, "cityCode"));
            r.addProperty("bankCityName", str(id, "cityName"));
            r.addProperty("mcc", str(basic, "mcc"));
            r.addProperty("mccName", str(basic, "mccName"));
            r.addProperty("provinceCode", str(basic, "provinceCode"));
            r.addProperty("provinceName", str(basic, "provinceName"));
            r.addProperty("bigCityCode", str(basic, "cityCode"));
            r.addProperty("bigCityName", str(basic, "cityName"));
            r.addProperty("countyCode", str(basic, "countyCode"));
            r.addProperty("countyName", str(basic, "countyName"));
            r.addProperty("merchAddr", str(basic, "licenseAddr"));
            r.addProperty("unionMerchantName", orEmpty(str(basic, "alipayMerName")));
            r.entrySet().removeIf(e -> e.getValue().isJsonNull());
            r.add("imageList", basic.has("imageList") ? basic.get("imageList").deepCopy() : new JsonArray());
            m.report = r;
        }
        return m.report;
    }

    // ---- reference data and checks ----

    /** The city (or county) under the parent code, or null. */
    JsonObject city(String parentCode, String code) {
        JsonElement list = parentCode == null ? null : reference.getAsJsonObject("cities").get(parentCode);
        if (list != null) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (str(e.getAsJsonObject(), "cityCode").equals(code)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The branch of the bank type (in the city, when given), or null. */
    JsonObject branch(String bankCode, String typeCode, String cityCode) {
        for (JsonElement e : reference.getAsJsonArray("branches")) {
            JsonObject branch = e.getAsJsonObject();
            if (str(branch, "bankCode").equals(bankCode) && str(branch, "typeCode").equals(typeCode)
                    && (cityCode == null || cityCode.equals(str(branch, "cityCode")))) {
                return branch;
            }
        }
        return null;
    }

    /** The name of the bank of this type code, or null. */
    String bankName(String typeCode) {
        for (JsonElement e : reference.getAsJsonArray("banks")) {
            if (str(e.getAsJsonObject(), "typeCode").equals(typeCode)) {
                return str(e.getAsJsonObject(), "typeName");
            }
        }
        return null;
    }

    /** The MCC's name, or null when it is no MCC. */
    String mcc(String code) {
        for (JsonElement e : reference.getAsJsonArray("mccs")) {
            if (str(e.getAsJsonObject(), "mcc").equals(code)) {
                return str(e.getAsJsonObject(), "mccName");
            }
        }
        return null;
    }

    private JsonObject profession(String code) {
        for (JsonElement e : reference.getAsJsonArray("professions")) {
            if (str(e.getAsJsonObject(), "code").equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The message for an image list that lacks one of the types or names an id never uploaded, or null. */
    String missingImage(JsonElement list, String... types) {
        Map<String, String> ids = new HashMap<>();
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                ids.put(str(e.getAsJsonObject(), "imgType"), str(e.getAsJsonObject(), "fileId"));
            }
        }
        for (String type : types) {
            if (!ids.containsKey(type)) {
                return "请上传" + IMAGES.get(type);
            }
        }
        for (String id : ids.values()) {
            if (!server.documents.has(id)) {
                return "图片不存在，请重新上传";
            }
        }
        return null;
    }

    private static byte[] image(String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(orEmpty(base64));
            return ImageIO.read(new ByteArrayInputStream(bytes)) == null ? null : bytes;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private Merchant merchant(AppServer.Call c) {
        return merchant(c.session.mobile);
    }

    private Merchant merchant(String mobile) {
        return merchants.computeIfAbsent(server.accountOf(mobile), k -> new Merchant());
    }

    /** What a merchant submitted in onboarding, and its UnionPay report. */
    private static final class Merchant {
        JsonObject identity;
        JsonObject basic;
        /** The last face image (base64) and its type ("1" liveness, "2" photo). */
        String face;
        String faceType;
        int faceFailures;
        String contractUrl;
        JsonObject report;
        String cupsFlag = "0";
        String cupsFailReason = "";
        boolean nameChanged;
    }
}
