/*
 * Builds the request bodies for the app's backend calls and runs the resulting RxJava streams off
 * the main thread. Each public endpoint method turns its input into a JSON RequestBody, hands it
 * to the matching method of the shared Retrofit NetService, and passes the returned Observable to
 * setSubscribeDisposable, which returns the observer so the caller can dispose it. Most bodies
 * come from Map2ToJsonBody, which wraps the caller's fields in an envelope holding device number,
 * osType, app version, a reqData value from SMEncrypt.SM2Enc and a signature from SMEncrypt.sign.
 * ObjectToJsonBody builds the same envelope for bean objects, and MapToJsonBody writes a map as
 * plain JSON. The envelope builders read and fill the shared AppConfig login flag and cached
 * UserBaseInfo, so session state in storage decides which fields are sent.
 */
package com.code.youpos.threelib.retrofit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.code.youpos.util.StringUtils;
import com.code.youpos.util.AppUtils;
import com.code.youpos.util.AppConfig;
import com.code.youpos.util.LogUtils;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.common.bean.CommonData;
import com.code.youpos.common.bean.GetClientPrivateKeyBean;
import com.code.youpos.common.bean.MerchantAddInfo;
import com.code.youpos.common.bean.ModifyMerchantAddInfo;
import com.code.youpos.common.bean.UserBaseInfo;
import com.code.youpos.threelib.retrofit.api.NetService;
import com.code.youpos.threelib.retrofit.sm2.SMEncrypt;
import com.code.youpos.threelib.retrofit.utils.RetrofitUtils;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * All members are static and are used through the class itself; the only state it holds is the
 * service proxy, and the envelope builders otherwise work on the shared AppConfig fields.
 */
public class NetWorks {

    /**
     * Created once, when the class is first loaded, from the RetrofitUtils singleton. Every
     * endpoint method below calls this same proxy, so base URL, client and converter settings are
     * whatever that Retrofit instance was configured with.
     */
    protected static NetService service = RetrofitUtils.getInstance().getRetrofits().create(NetService.class);


    /**
     * Map转换成RequestBody
     */
    public static RequestBody MapToJsonBody(Map<String, String> params) {
        // Keys are logged before serialization. A null map is logged with the no-parameter marker,
        // and Gson then writes the JSON literal null as the body.
        printParams(params, "CommonParams");

        // Complex map key serialization only changes the output for keys that are not strings.
        // With the String keys used here, each entry becomes a plain JSON property: a map holding
        // deviceNo=D1 and osType=1 becomes {"deviceNo":"D1","osType":"1"}, in the map's iteration
        // order.
        String strParams = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create()
                .toJson(params);

        //根据我们的需求对我们的RequestBody进行处理，这里使用类型是json
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strParams);
    }

    /**
     * Map转换成RequestBody
     */
    public static RequestBody Map2ToJsonBody(Map<String, ? extends Object> params) {
        // Logged before the token is taken out, so the log shows the caller's original key set,
        // token included.
        printParams(params, "CommonParams");

        // This envelope, not the caller's map, becomes the body. The caller's fields reach the
        // server only inside reqData, apart from a lifted token.
        Map<String, String> strParams = new HashMap<>();

        try {

            // Read once and reused both as the deviceNo field and as the first part of every
            // signed string, so the two always agree within one request.
            String deviceNo = StringUtils.getDeviceNo();

            strParams.put("deviceNo", deviceNo);

            // String.valueOf turns the stored Object into text for the emptiness check. When the
            // check passes, the token travels as a plain envelope field and is removed from the
            // caller's map, so it is not also encrypted into reqData. The removal changes the map
            // the caller passed in, so reusing that map for a second request sends it without a
            // token.
            if (params != null && !StringUtils.isEmpty(String.valueOf(params.get("token")))) {

                strParams.put("token", String.valueOf(params.get("token")));

                params.remove("token");
            }

            // 自定义必填参数
            strParams.put("osType", "1");

            // appVersion and the version text inside each signed string come from the same call.
            // They match as long as the version name does not change between the reads.
            strParams.put("appVersion", AppUtils.getAppVersionName(ChanJetApplication.getInstance()));

            // The login flag is reread from storage on every call and written back to
            // AppConfig.isLoggedIn, so storage decides which branch runs.
            AppConfig.isLoggedIn = ChanJetApplication.getStorage().getBoolean("is_login", false);
            // The logged-in branch adds sessionId and puts it into the signed text. The logged-out
            // branch leaves sessionId out of both.
            if (AppConfig.isLoggedIn) {
                // The user info is loaded lazily from storage under the key sessionid the first
                // time it is needed. It is then kept in AppConfig, so later calls skip the storage
                // read.
                if (AppConfig.userBaseInfo == null) {
                    AppConfig.userBaseInfo = (UserBaseInfo) ChanJetApplication.getStorage().getObject("sessionid");
                    if (AppConfig.userBaseInfo == null) {
                        // With the login flag set but no stored user info, no body is built at
                        // all. null goes back to the endpoint method, which passes it straight to
                        // its NetService call.
                        return null;
                    }
                }

                // The session id is sent as a plain field next to reqData and is also part of the
                // signed text.
                strParams.put("sessionId", AppConfig.userBaseInfo.getSessionId());

                // With no caller fields there is no reqData. The signed text is device number,
                // session id, app version and the osType value 1 joined with no separators: D1 +
                // S9 + 2.0 + 1 gives D1S92.01.
                if (params == null) {
                    strParams.put("sign", SMEncrypt.sign(deviceNo + AppConfig.userBaseInfo.getSessionId() + AppUtils.getAppVersionName(ChanJetApplication.getInstance()) + "1"));
                } else {
                    // reqData is computed before the signature because the signature covers it:
                    // device D1, session S9, reqData R and version 2.0 are signed as D1S9R2.01.
                    // Any change to the order of the parts changes the text that is signed.
                    String reqData = SMEncrypt.SM2Enc(params);
                    strParams.put("reqData", reqData);
                    strParams.put("sign", SMEncrypt.sign(deviceNo + AppConfig.userBaseInfo.getSessionId() + reqData + AppUtils.getAppVersionName(ChanJetApplication.getInstance()) + "1"));
                }
            } else {
                // Logged-out requests carry no sessionId, and the signed text drops that part: D1
                // + 2.0 + 1 gives D12.01.
                if (params == null) {
                    strParams.put("sign", SMEncrypt.sign(deviceNo + AppUtils.getAppVersionName(ChanJetApplication.getInstance()) + "1"));
                } else {
                    // Same layout as the logged-in case minus the session id: D1 + R + 2.0 + 1
                    // gives D1R2.01.
                    String reqData = SMEncrypt.SM2Enc(params);
                    strParams.put("reqData", reqData);
                    strParams.put("sign", SMEncrypt.sign(deviceNo + reqData + AppUtils.getAppVersionName(ChanJetApplication.getInstance()) + "1"));
                }
            }
        } catch (Exception ex) {
            // A failure anywhere in the try block, whether in the device lookup, the storage read,
            // encryption or signing, is only logged. Execution then falls through to serialize
            // whatever entries were put before the failure, so a partial envelope can still be
            // sent.
            LogUtils.logMessage(ex.getMessage());
            ex.printStackTrace();
        }

        // The envelope goes through MapToJsonBody, so its keys are logged a second time under the
        // same tag.
        return MapToJsonBody(strParams);
    }

    /**
     * 对象转换为RequestBody
     */
    public static RequestBody ObjectToJsonBody(Object object) {
        // The whole bean becomes one JSON string first. Unlike the map path, printParams never
        // sees the bean's fields; only the envelope keys get logged.
        String strParams = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create()
                .toJson(object);


        //根据我们的需求对我们的RequestBody进行处理，这里使用类型是json
        Map<String, String> params = new HashMap<>();

        try {

            String deviceNo = StringUtils.getDeviceNo();

            // This path never reads the is_login flag. It always needs a cached or stored
            // UserBaseInfo and returns null without one, so any body it builds carries a session
            // id.
            if (AppConfig.userBaseInfo == null) {
                AppConfig.userBaseInfo = (UserBaseInfo) ChanJetApplication.getStorage().getObject("sessionid");
                if (AppConfig.userBaseInfo == null) {
                    return null;
                }
            }

            params.put("deviceNo", deviceNo);
            params.put("sessionId", AppConfig.userBaseInfo.getSessionId());
            // SM2Enc receives the Gson JSON string here, whereas Map2ToJsonBody passes it the map
            // itself.
            String reqData = SMEncrypt.SM2Enc(strParams);
            params.put("reqData", reqData);
            params.put("osType", "1");
            params.put("appVersion", AppUtils.getAppVersionName(ChanJetApplication.getInstance()));
            // The signed text has the same layout as a logged-in map request with fields: device,
            // session, reqData, version, then 1. With D1, S9, R and 2.0 it is D1S9R2.01.
            params.put("sign", SMEncrypt.sign(deviceNo + AppConfig.userBaseInfo.getSessionId() + reqData + AppUtils.getAppVersionName(ChanJetApplication.getInstance()) + "1"));
        } catch (Exception ex) {
            // Failures are only printed, and the entries put so far are still serialized. This
            // path never adds a token field.
            ex.printStackTrace();
        }

        // Only the envelope keys are logged here, under the same tag the map path uses.
        return MapToJsonBody(params);
    }


    /**
     * 统一在这儿巧用泛型，设置订阅和取消订阅
     */
    public static <T> void setSubscribe(Observable<T> observable, DisposableObserver<T> subscriber) {
        // Callers can start a request from the UI thread. The network work and its disposal run on
        // the io scheduler, and onNext, onError and onComplete arrive on the Android main thread,
        // so observers may touch views. Nothing is returned, so the caller must keep its own
        // observer to dispose it.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same threading as setSubscribe. Every endpoint method in this class goes through this
     * variant.
     */
    public static <T> Disposable setSubscribeDisposable(Observable<T> observable, DisposableObserver<T> subscriber) {
        // subscribeWith hands back the same observer it was given, already subscribed. Disposing
        // that observer stops delivery on the main thread and disposes the upstream subscription
        // on the io scheduler.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(subscriber);

        // The subscriber object itself is returned: a DisposableObserver is its own Disposable.
        return subscriber;
    }

    //登录
    public static Disposable LoginPost(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        // The body argument is evaluated before the service method and the Observable exist, so
        // device lookup, encryption and signing run on the calling thread, not on the io
        // scheduler. This holds for every endpoint method below. If Map2ToJsonBody returns null
        // for want of user info, that null is what the service method receives.
        return setSubscribeDisposable(service.doLogin(Map2ToJsonBody(params)), subscriber);
    }


    //获取令牌
    public static Disposable GetToken(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.getToken(Map2ToJsonBody(params)), subscriber);
    }

    //单笔交易查询
    public static Disposable SingleTransactionInfo(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        // The returned value is the caller's own observer. Calling dispose on it when the screen
        // closes keeps a late result from being delivered to that screen's callbacks.
        return setSubscribeDisposable(service.doSingleTransactionInfo(Map2ToJsonBody(params)), subscriber);
    }

    //交易记录
    public static Disposable TransactionQuery(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.doTransactionQuery(Map2ToJsonBody(params)), subscriber);
    }

    public static Disposable TransactionUpdateT0(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.doTransactionUpdateT0(Map2ToJsonBody(params)), subscriber);
    }

    //修改密码
    public static Disposable ModifyPassword(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.doModifyPassword(Map2ToJsonBody(params)), subscriber);
    }

    public static Disposable FindNewestVersion(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.doFindNewestVersion(Map2ToJsonBody(params)), subscriber);
    }

    //查询账户信息
    public static Disposable AccInfoQuery(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.accInfoquery(Map2ToJsonBody(params)), subscriber);
    }

    //清算卡变更
    public static Disposable EditSettlementCard(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.editSettlementCard(Map2ToJsonBody(params)), subscriber);
    }

    //清算卡变更(对公)
    public static Disposable EditCompanySettlementCard(Map<String, Object> params, DisposableObserver<CommonData> subscriber) {
        // Map<String, Object> arguments fit Map2ToJsonBody's Map<String, ? extends Object>
        // parameter just as String maps do, so both kinds share one envelope builder, and the map
        // as a whole is handed to SM2Enc.
        return setSubscribeDisposable(service.editCompanySettlementCard(Map2ToJsonBody(params)), subscriber);
    }

    public static Disposable DelUndersignCard(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.delUndersignCard(Map2ToJsonBody(params)), subscriber);
    }

    public static Disposable Cash(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.doD0Cash(Map2ToJsonBody(params)), subscriber);
    }

    public static Disposable UploadFile(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.doUploadFile(Map2ToJsonBody(params)), subscriber);
    }

    public static Disposable MagneticCardAuthorityControllerAuthorityConfirm(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.doMagneticCardAuthorityControllerAuthorityConfirm(Map2ToJsonBody(params)), subscriber);
    }

    public static Disposable Information(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.information(Map2ToJsonBody(params)), subscriber);
    }

    //重置密码
    public static Disposable Reset(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.reset(Map2ToJsonBody(params)), subscriber);
    }

    //获取验证码
    public static Disposable GetVerifyCode(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        // Before is_login is set in storage, requests such as this one go out without sessionId
        // and with the shorter signed text of device, optional reqData, version and 1.
        return setSubscribeDisposable(service.getVerifyCode(Map2ToJsonBody(params)), subscriber);
    }

    //修改手势密码
    public static Disposable Gesture_change(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.gesture_change(Map2ToJsonBody(params)), subscriber);
    }

    public static Disposable Change(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.change(Map2ToJsonBody(params)), subscriber);
    }


    //查询D+0刷卡限额规则
    public static Disposable D0QuotaRules(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.D0QuotaRules(Map2ToJsonBody(param)), subscribe);
    }

    //APP环境检测接口
    public static Disposable AppEnvironmentalDetection(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.appEnvironmentalDetection(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable AppTestLicense(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.appTestLicense(Map2ToJsonBody(param)), subscribe);
    }

    //进件信息提交
    public static Disposable registerNew(Map<String, String> params, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.registerNew(Map2ToJsonBody(params)), subscriber);
    }

    //查询银行卡
    public static Disposable QueryBankCard(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.queryBankCard(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable reUnderSignInto(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.reUnderSignInto(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable QueryWithdrawDepositLimit(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.queryWithdrawDepositLimit(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable QueryAccountWallet(Map<String, String> map, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.queryAccountWallet(Map2ToJsonBody(map)), subscriber);
    }

    /**
     * 查询二代码提现列表
     */
    public static Disposable erWeiwithdrawalList(Map<String, String> map, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.erWeiwithdrawalList(Map2ToJsonBody(map)), subscriber);
    }

    public static Disposable withdrawalList(Map<String, Object> map, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.withdrawalList(Map2ToJsonBody(map)), subscriber);
    }

    public static Disposable withdrawDepositNew(Map<String, String> map, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.withdrawDepositNew(Map2ToJsonBody(map)), subscriber);
    }

    /**
     * 银行卡识别
     */
    public static Disposable bankCardOCR(Map<String, String> map, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.bankCardOCR(Map2ToJsonBody(map)), subscriber);
    }

    public static Disposable GetBankCardInf(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.getBankCardInf(Map2ToJsonBody(param)), subscribe);
    }

    //获取client私钥/初始密钥
    public static Disposable GetClientPrivateKey(Map<String, String> param, DisposableObserver<GetClientPrivateKeyBean> subscribe) {
        // The only map-based call that skips the envelope: params go out as plain JSON with no
        // deviceNo, osType, appVersion, reqData or sign added, and no login flag or session state
        // is read. Its observer receives GetClientPrivateKeyBean instead of CommonData.
        return setSubscribeDisposable(service.getClientPrivateKey(MapToJsonBody(param)), subscribe);
    }

    public static Disposable AccInfoUpdateA(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.accInfoupdatea(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable AccInfoUpdateB(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.accInfoupdateb(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable AccInfoUpdateC(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.accInfoupdatec(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable CommitRetA(ModifyMerchantAddInfo param, DisposableObserver<CommonData> subscribe) {
        // Bean requests use ObjectToJsonBody. When no user info is cached or stored, they get a
        // null body whatever the login flag says; the same holds for CommitRetB, CommitRetC,
        // updateAuthInfo and the three UpdateInfo methods.
        return setSubscribeDisposable(service.commita(ObjectToJsonBody(param)), subscribe);
    }

    public static Disposable CommitRetB(ModifyMerchantAddInfo param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.commitb(ObjectToJsonBody(param)), subscribe);
    }

    public static Disposable CommitRetC(ModifyMerchantAddInfo param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.commitc(ObjectToJsonBody(param)), subscribe);
    }

    public static Disposable updateAuthInfo(MerchantAddInfo param, DisposableObserver<CommonData> subscribe) {
        // Takes MerchantAddInfo rather than ModifyMerchantAddInfo, but builds its body the same
        // way: Gson serializes the whole object, and that JSON string is encrypted into reqData.
        return setSubscribeDisposable(service.updateAuthInfo(ObjectToJsonBody(param)), subscribe);
    }

    public static Disposable UpdateInfoA(ModifyMerchantAddInfo param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.updatea(ObjectToJsonBody(param)), subscribe);
    }

    public static Disposable UpdateInfoB(ModifyMerchantAddInfo param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.updateb(ObjectToJsonBody(param)), subscribe);
    }

    public static Disposable UpdateInfoC(ModifyMerchantAddInfo param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.updatec(ObjectToJsonBody(param)), subscribe);
    }

    public static Disposable registerApply(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        // Object-valued maps like this one pass through printParams and the token check unchanged.
        // Only the token value is converted with String.valueOf; the other values go to SM2Enc as
        // stored.
        return setSubscribeDisposable(service.registerApply(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable openCancel(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.openCancel(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable upgradeApply(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.upgradeApply(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable rejectEdit(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.rejectEdit(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable FindQktAnnounce(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.findQktAnnounce(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable certReplace(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.certReplace(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable OpenAppUnionScanPay(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.openAppUnionScanPay(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable QueryAppUnionScanPay(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.queryAppUnionScanPay(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable getChannelMerchInfo(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.getChannelMerchInfo(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable manualReportPay(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.manualReportPay(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable commonMccs(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.commonMccs(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable swept(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.swept(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable feeQrCodMainScan(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.feeQrCodMainScan(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable qrCodMainScan(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.qrCodMainScan(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable QuerySubbranchList(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.querySubbranchList(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable QueryBankList(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.queryBankList(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable QueryCityList(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.queryCityList(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable QueryProvinceList(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.queryProvinceList(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable cupsReportQuery(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.cupsReportQuery(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable ocrBankCardUpload(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.ocrBankCardUpload(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable ocrBankCardUploadexpiredDate(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.ocrBankCardUploadexpiredDate(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable ocrIdCardUpload(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.ocrIdCardUpload(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable ocrLicenseUpload(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.ocrLicenseUpload(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable channelThCardAuth(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        // As with every Map2ToJsonBody call, a token entry in param is sent as a plain envelope
        // field and removed from the map the caller passed in.
        return setSubscribeDisposable(service.channelThCardAuth(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable fileUpload(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.fileUpload(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable openCancelAudStatus(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.openCancelAudStatus(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable addBasicInfo(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.addBasicInfo(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable authentication(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.authentication(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable signRequest(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.signRequest(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable signContract(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.signContract(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable getAppStaticFileList(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.getAppStaticFileList(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable BankCardAuthCardPack(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.bankCardAuthCardPack(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable enterpriseMerchantAuth(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.enterpriseMerchantAuth(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable BankCardAuth(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.bankCardAuth(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable queryUnionNameSwitch(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.queryUnionNameSwitch(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable updateUnionNameAndMcc(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.updateUnionNameAndMcc(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable qryEnterpriseInfo(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.qryEnterpriseInfo(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable professionInfoQuery(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.professionInfoQuery(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable settlementInfoAuth(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.settlementInfoAuth(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable completeImageInfo(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.completeImageInfo(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable completeImageInfoQuery(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.completeImageInfoQuery(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable kdbCompanyReject(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.kdbCompanyReject(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable accfee(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.accfee(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable salePageSel(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.salePageSel(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable secondMccQuery(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.secondMccQuery(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable firstMccQuery(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.firstMccQuery(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable AuditStatusInfoQuery(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        // The wrapper and service method names differ only in spelling and case. The body is the
        // standard envelope.
        return setSubscribeDisposable(service.auditStatusinfoquery(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable AuditStatusAccountQuery(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.auditStatusaccquery(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable BaseInfoQuery(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.baseinfoquery(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable BaseInforRetQuery(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.auditquery(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable AuditAccountRetQuery(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.auditaccquery(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable AuditAccountRetCommitA(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.acccommita(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable AuditAccountRetCommitB(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.acccommitb(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable AuditAccountRetCommitC(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.acccommitc(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable applyThaw(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.applyThaw(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable QueryRemitFlow(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.queryRemitFlow(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable sendQueryForRemitBatchForApp(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.sendQueryForRemitBatchForApp(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable idCardOCR(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.idCardOCR(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable identityAuth(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.identityAuth(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable portraitAuthentication(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.portraitAuthentication(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable MerchantsTerminalQuery(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.merchantsTerminalQuery(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable imageUpload(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.imageUpload(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable contractGene(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.contractGene(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable merchSelectContract(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.merchSelectContract(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable getWithdrawSwitchParams(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.getWithdrawSwitchParams(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable microAdd(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.microAdd(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable merchantExpired(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.merchantExpired(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable getChannelReportList(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.getChannelReportList(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable verifyCodeSend(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.verifyCodeSend(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable reportInfo(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.reportInfo(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable portraitLegal(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.portraitLegal(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable queryIsArriveTwoFeeTime(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.queryIsArriveTwoFeeTime(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable queryExpenseDetails(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.queryExpenseDetails(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable transQuery(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.transQuery(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable updateReportInfo(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.updateReportInfo(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable merchatReport(Map<String, Object> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.merchatReport(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable MccSel(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.mccSel(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable MerchInfo(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.merchInfo(Map2ToJsonBody(param)), subscribe);
    }

    public static Disposable MerchantLocation(Map<String, String> param, DisposableObserver<CommonData> subscribe) {
        return setSubscribeDisposable(service.merchantLocation(Map2ToJsonBody(param)), subscribe);
    }

    /**
     * 查询服务订单列表信息
     */
    public static Disposable getServiceOrderList(Map<String, Object> map, DisposableObserver<CommonData> subscriber) {
        // Paged or filtered queries like this one sign their fields only through reqData. The
        // signed text never lists individual keys, so adding a field changes reqData and the
        // signature together.
        return setSubscribeDisposable(service.getServiceOrderList(Map2ToJsonBody(map)), subscriber);
    }

    public static Disposable getMerchFrozenInfoList(Map<String, Object> map, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.getMerchFrozenInfoList(Map2ToJsonBody(map)), subscriber);
    }

    /**
     * 查询服务订单明细
     */
    public static Disposable getServiceOrderDetail(Map<String, Object> map, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.getServiceOrderDetail(Map2ToJsonBody(map)), subscriber);
    }

    public static Disposable getMerchAudInfo(Map<String, Object> map, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.getMerchAudInfo(Map2ToJsonBody(map)), subscriber);
    }

    /**
     * 获取图片展示
     */
    public static Disposable getGif(String orgNo, DisposableObserver<ResponseBody> subscriber) {
        // No body or envelope: orgNo goes to the service method as given, nothing is encrypted or
        // signed, and the observer receives a ResponseBody instead of parsed CommonData.
        return setSubscribeDisposable(service.getGif(orgNo), subscriber);
    }

    /**
     * 登录绑定信息查询
     */
    public static Disposable loginBindingCheck(Map<String, Object> map, DisposableObserver<CommonData> subscriber) {
        // Whether this check goes out with a session id depends only on the is_login flag in
        // storage at the moment of the call, since Map2ToJsonBody rereads it each time.
        return setSubscribeDisposable(service.loginBindingCheck(Map2ToJsonBody(map)), subscriber);
    }

    /**
     * 登录绑定
     */
    public static Disposable loginBinding(Map<String, Object> map, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.loginBinding(Map2ToJsonBody(map)), subscriber);
    }

    /**
     * 登录绑定解除
     */
    public static Disposable removeBind(Map<String, Object> map, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.removeBind(Map2ToJsonBody(map)), subscriber);
    }

    public static Disposable queryXwBindState(Map<String, Object> map, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.queryXwBindState(Map2ToJsonBody(map)), subscriber);
    }

    public static Disposable getLdChannelThBankInfoRule(Map<String, Object> map, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.getLdChannelThBankInfoRule(Map2ToJsonBody(map)), subscriber);
    }

    public static Disposable getLdChannelAuthSignList(Map<String, Object> map, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.getLdChannelAuthSignList(Map2ToJsonBody(map)), subscriber);
    }

    public static Disposable transactionList(Map<String, Object> map, DisposableObserver<CommonData> subscriber) {
        return setSubscribeDisposable(service.transactionList(Map2ToJsonBody(map)), subscriber);
    }

    public static Disposable merchLimitAndTransSum(Map<String, Object> map, DisposableObserver<CommonData> subscriber) {
        // Like the other wrappers, this returns the observer from setSubscribeDisposable, and its
        // body is built on the caller's thread before the request starts.
        return setSubscribeDisposable(service.merchLimitAndTransSum(Map2ToJsonBody(map)), subscriber);
    }



    /**
     * Takes a raw Map so that String maps and Object maps can both be logged. The tag is passed
     * through to LogUtils.logTag.
     */
    private static void printParams(Map params, String tag) {

        // A null map gets a fixed marker instead of a key list, and nothing is serialized.
        if (params == null) {
            LogUtils.logTag(tag, "不传参");
            return;
        }

        // only the keys are logged, the values may hold passwords, tokens or card data
        String strParams = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create()
                .toJson(params.keySet());

        // Keys deviceNo and sign, for example, are logged as ["deviceNo","sign"], in the order the
        // map's key set yields them.
        LogUtils.logTag(tag, strParams);
    }
}
