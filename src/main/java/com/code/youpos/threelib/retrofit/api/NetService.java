/*
 * Declares the server calls as a Retrofit interface; Retrofit generates the implementation, and
 * each method is bound to one path by its annotation alone, so renaming a method leaves its
 * endpoint unchanged. All methods but getGif POST a RequestBody that the caller builds. Replies
 * arrive through an RxJava Observable, and all but two carry CommonData, which CommDataObserver
 * checks against the success code and decodes into its bean type.
 */
package com.code.youpos.threelib.retrofit.api;

import com.code.youpos.common.bean.CommonData;
import com.code.youpos.common.bean.GetClientPrivateKeyBean;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The app server's API: every call posts the JSON envelope that NetWorks builds to
 * v1/posmerapp/<method name>.do under AppConfig.getBaseUrl().
 */
public interface NetService {

    /**
     * The path has no leading slash, so Retrofit appends it to the path of the base URL instead of
     * replacing that path; Retrofit also requires the base URL to end in "/" when the client is
     * built.
     */
    @POST("v1/posmerapp/doLogin.do")
    Observable<CommonData> doLogin(@Body RequestBody body);

    /**
     * The RequestBody is passed through unchanged with its own media type; no converter touches
     * it, so anything the server expects inside the envelope must already be in the body the
     * caller builds.
     */
    @POST("v1/posmerapp/getToken.do")
    Observable<CommonData> getToken(@Body RequestBody body);

    /**
     * With Retrofit's RxJava adapter the Observable is cold: nothing is sent until it is
     * subscribed, and every new subscription sends the POST again, so a retry operator or a second
     * subscriber repeats the request.
     */
    @POST("v1/posmerapp/doSingleTransactionInfo.do")
    Observable<CommonData> doSingleTransactionInfo(@Body RequestBody body);

    /**
     * An HTTP status outside 2xx reaches the subscriber as an error, which
     * CommDataObserver.onError shows as a network failure; a 2xx reply whose code is not the
     * success code goes through onNext to onErrorOprate instead.
     */
    @POST("v1/posmerapp/doTransactionQuery.do")
    Observable<CommonData> doTransactionQuery(@Body RequestBody body);

    @POST("v1/posmerapp/doTransactionUpdateT0.do")
    Observable<CommonData> doTransactionUpdateT0(@Body RequestBody body);

    /**
     * On a 2xx reply the Observable emits the parsed body once and then completes, so a subscriber
     * gets a single onNext per call.
     */
    @POST("v1/posmerapp/doModifyPassword.do")
    Observable<CommonData> doModifyPassword(@Body RequestBody body);

    @POST("v1/posmerapp/doFindNewestVersion.do")
    Observable<CommonData> doFindNewestVersion(@Body RequestBody body);

    /**
     * The reply's data field is decoded by the subscribing CommDataObserver, not here, so the same
     * endpoint can yield one bean or a list, depending on whether that field holds a JSON array.
     */
    @POST("v1/posmerapp/accInfoquery.do")
    Observable<CommonData> accInfoquery(@Body RequestBody body);

    @POST("v1/posmerapp/editSettlementCard.do")
    Observable<CommonData> editSettlementCard(@Body RequestBody body);

    @POST("v1/posmerapp/editCompanySettlementCard.do")
    Observable<CommonData> editCompanySettlementCard(@Body RequestBody body);

    @POST("v1/posmerapp/delUndersignCard.do")
    Observable<CommonData> delUndersignCard(@Body RequestBody body);

    @POST("v1/posmerapp/doD0Cash.do")
    Observable<CommonData> doD0Cash(@Body RequestBody body);

    @POST("v1/posmerapp/doUploadFile.do")
    Observable<CommonData> doUploadFile(@Body RequestBody body);

    @POST("v1/posmerapp/doMagneticCardAuthorityControllerAuthorityConfirm.do")
    Observable<CommonData> doMagneticCardAuthorityControllerAuthorityConfirm(@Body RequestBody body);

    @POST("v1/posmerapp/information.do")
    Observable<CommonData> information(@Body RequestBody body);

    @POST("v1/posmerapp/reset.do")
    Observable<CommonData> reset(@Body RequestBody body);

    /**
     * getVerifyCode here and verifyCodeSend further down are distinct paths with identical
     * signatures, so the compiler cannot catch a mix-up between them.
     */
    @POST("v1/posmerapp/getVerifyCode.do")
    Observable<CommonData> getVerifyCode(@Body RequestBody body);

    /**
     * The underscore is part of the path text; Retrofit sends the annotation string verbatim, so
     * it must be kept in step with the server by hand, not through the method name.
     */
    @POST("v1/posmerapp/gesture_change.do")
    Observable<CommonData> gesture_change(@Body RequestBody body);

    @POST("v1/posmerapp/change.do")
    Observable<CommonData> change(@Body RequestBody body);

    /**
     * The path starts with an upper-case letter exactly as written; Retrofit does not change the
     * case of path text.
     */
    @POST("v1/posmerapp/D0QuotaRules.do")
    Observable<CommonData> D0QuotaRules(@Body RequestBody body);

    @POST("v1/posmerapp/appEnvironmentalDetection.do")
    Observable<CommonData> appEnvironmentalDetection(@Body RequestBody body);

    @POST("v1/posmerapp/appTestLicense.do")
    Observable<CommonData> appTestLicense(@Body RequestBody body);

    @POST("v1/posmerapp/registerNew.do")
    Observable<CommonData> registerNew(@Body RequestBody body);

    @POST("v1/posmerapp/queryBankCard.do")
    Observable<CommonData> queryBankCard(@Body RequestBody body);

    @POST("v1/posmerapp/reUnderSignInto.do")
    Observable<CommonData> reUnderSignInto(@Body RequestBody body);

    /**
     * Parsing the reply needs the Retrofit instance to have a converter that can produce
     * CommonData; the interface names none, so a reply type that no converter handles fails when
     * the method is first called.
     */
    @POST("v1/posmerapp/queryWithdrawDepositLimit.do")
    Observable<CommonData> queryWithdrawDepositLimit(@Body RequestBody body);

    @POST("v1/posmerapp/queryAccountWallet.do")
    Observable<CommonData> queryAccountWallet(@Body RequestBody body);

    @POST("v1/posmerapp/erWeiwithdrawalList.do")
    Observable<CommonData> erWeiwithdrawalList(@Body RequestBody body);

    @POST("v1/posmerapp/withdrawalList.do")
    Observable<CommonData> withdrawalList(@Body RequestBody body);

    @POST("v1/posmerapp/withdrawDepositNew.do")
    Observable<CommonData> withdrawDepositNew(@Body RequestBody body);

    @POST("v1/posmerapp/bankCardOCR.do")
    Observable<CommonData> bankCardOCR(@Body RequestBody body);

    @POST("v1/posmerapp/getBankCardInf.do")
    Observable<CommonData> getBankCardInf(@Body RequestBody body);

    /**
     * This is the only POST whose reply type is GetClientPrivateKeyBean rather than CommonData.
     * CommDataObserver is typed on CommonData and cannot subscribe to it, so this reply gets
     * neither the success-code check nor the decoding that the other calls get.
     */
    @POST("v1/posmerapp/getClientPrivateKey.do")
    Observable<GetClientPrivateKeyBean> getClientPrivateKey(@Body RequestBody body);

    /**
     * The a, b and c variants share body and reply types and differ only in the last letter of the
     * path, so the caller chooses the endpoint by method, not by a field in the body. commita to
     * commitc, updatea to updatec and acccommita to acccommitc follow the same pattern.
     */
    @POST("v1/posmerapp/accInfoupdatea.do")
    Observable<CommonData> accInfoupdatea(@Body RequestBody body);

    @POST("v1/posmerapp/accInfoupdateb.do")
    Observable<CommonData> accInfoupdateb(@Body RequestBody body);

    @POST("v1/posmerapp/accInfoupdatec.do")
    Observable<CommonData> accInfoupdatec(@Body RequestBody body);

    @POST("v1/posmerapp/commita.do")
    Observable<CommonData> commita(@Body RequestBody body);

    @POST("v1/posmerapp/commitb.do")
    Observable<CommonData> commitb(@Body RequestBody body);

    @POST("v1/posmerapp/commitc.do")
    Observable<CommonData> commitc(@Body RequestBody body);

    @POST("v1/posmerapp/updateAuthInfo.do")
    Observable<CommonData> updateAuthInfo(@Body RequestBody body);

    @POST("v1/posmerapp/updatea.do")
    Observable<CommonData> updatea(@Body RequestBody body);

    @POST("v1/posmerapp/updateb.do")
    Observable<CommonData> updateb(@Body RequestBody body);

    @POST("v1/posmerapp/updatec.do")
    Observable<CommonData> updatec(@Body RequestBody body);

    @POST("v1/posmerapp/registerApply.do")
    Observable<CommonData> registerApply(@Body RequestBody body);

    @POST("v1/posmerapp/openCancel.do")
    Observable<CommonData> openCancel(@Body RequestBody body);

    @POST("v1/posmerapp/upgradeApply.do")
    Observable<CommonData> upgradeApply(@Body RequestBody body);

    @POST("v1/posmerapp/rejectEdit.do")
    Observable<CommonData> rejectEdit(@Body RequestBody body);

    @POST("v1/posmerapp/findQktAnnounce.do")
    Observable<CommonData> findQktAnnounce(@Body RequestBody body);

    @POST("v1/posmerapp/certReplace.do")
    Observable<CommonData> certReplace(@Body RequestBody body);

    @POST("v1/posmerapp/openAppUnionScanPay.do")
    Observable<CommonData> openAppUnionScanPay(@Body RequestBody body);

    @POST("v1/posmerapp/queryAppUnionScanPay.do")
    Observable<CommonData> queryAppUnionScanPay(@Body RequestBody body);

    @POST("v1/posmerapp/getChannelMerchInfo.do")
    Observable<CommonData> getChannelMerchInfo(@Body RequestBody body);

    @POST("v1/posmerapp/manualReportPay.do")
    Observable<CommonData> manualReportPay(@Body RequestBody body);

    @POST("v1/posmerapp/commonMccs.do")
    Observable<CommonData> commonMccs(@Body RequestBody body);

    @POST("v1/posmerapp/swept.do")
    Observable<CommonData> swept(@Body RequestBody body);

    @POST("v1/posmerapp/feeQrCodMainScan.do")
    Observable<CommonData> feeQrCodMainScan(@Body RequestBody body);

    @POST("v1/posmerapp/qrCodMainScan.do")
    Observable<CommonData> qrCodMainScan(@Body RequestBody body);

    /**
     * querySubbranchList, queryBankList, queryCityList and queryProvinceList are independent
     * calls; nothing in this interface chains them, so any order between them is set by the
     * callers.
     */
    @POST("v1/posmerapp/querySubbranchList.do")
    Observable<CommonData> querySubbranchList(@Body RequestBody body);

    @POST("v1/posmerapp/queryBankList.do")
    Observable<CommonData> queryBankList(@Body RequestBody body);

    @POST("v1/posmerapp/queryCityList.do")
    Observable<CommonData> queryCityList(@Body RequestBody body);

    @POST("v1/posmerapp/queryProvinceList.do")
    Observable<CommonData> queryProvinceList(@Body RequestBody body);

    @POST("v1/posmerapp/cupsReportQuery.do")
    Observable<CommonData> cupsReportQuery(@Body RequestBody body);

    @POST("v1/posmerapp/ocrBankCardUpload.do")
    Observable<CommonData> ocrBankCardUpload(@Body RequestBody body);

    /**
     * This is a separate path, not a flag on ocrBankCardUpload; both take an opaque RequestBody,
     * so the caller must build the body that each endpoint expects.
     */
    @POST("v1/posmerapp/ocrBankCardUploadexpiredDate.do")
    Observable<CommonData> ocrBankCardUploadexpiredDate(@Body RequestBody body);

    @POST("v1/posmerapp/ocrIdCardUpload.do")
    Observable<CommonData> ocrIdCardUpload(@Body RequestBody body);

    @POST("v1/posmerapp/ocrLicenseUpload.do")
    Observable<CommonData> ocrLicenseUpload(@Body RequestBody body);

    @POST("v1/posmerapp/channelThCardAuth.do")
    Observable<CommonData> channelThCardAuth(@Body RequestBody body);

    /**
     * fileUpload, doUploadFile and imageUpload are distinct paths with the same signature;
     * choosing the wrong method compiles but posts to another endpoint.
     */
    @POST("v1/posmerapp/fileUpload.do")
    Observable<CommonData> fileUpload(@Body RequestBody body);

    @POST("v1/posmerapp/openCancelAudStatus.do")
    Observable<CommonData> openCancelAudStatus(@Body RequestBody body);

    @POST("v1/posmerapp/addBasicInfo.do")
    Observable<CommonData> addBasicInfo(@Body RequestBody body);

    @POST("v1/posmerapp/authentication.do")
    Observable<CommonData> authentication(@Body RequestBody body);

    @POST("v1/posmerapp/signRequest.do")
    Observable<CommonData> signRequest(@Body RequestBody body);

    @POST("v1/posmerapp/signContract.do")
    Observable<CommonData> signContract(@Body RequestBody body);

    @POST("v1/posmerapp/getAppStaticFileList.do")
    Observable<CommonData> getAppStaticFileList(@Body RequestBody body);

    @POST("v1/posmerapp/bankCardAuthCardPack.do")
    Observable<CommonData> bankCardAuthCardPack(@Body RequestBody body);

    @POST("v1/posmerapp/enterpriseMerchantAuth.do")
    Observable<CommonData> enterpriseMerchantAuth(@Body RequestBody body);

    @POST("v1/posmerapp/bankCardAuth.do")
    Observable<CommonData> bankCardAuth(@Body RequestBody body);

    @POST("v1/posmerapp/queryUnionNameSwitch.do")
    Observable<CommonData> queryUnionNameSwitch(@Body RequestBody body);

    @POST("v1/posmerapp/updateUnionNameAndMcc.do")
    Observable<CommonData> updateUnionNameAndMcc(@Body RequestBody body);

    @POST("v1/posmerapp/qryEnterpriseInfo.do")
    Observable<CommonData> qryEnterpriseInfo(@Body RequestBody body);

    @POST("v1/posmerapp/professionInfoQuery.do")
    Observable<CommonData> professionInfoQuery(@Body RequestBody body);

    @POST("v1/posmerapp/settlementInfoAuth.do")
    Observable<CommonData> settlementInfoAuth(@Body RequestBody body);

    @POST("v1/posmerapp/completeImageInfo.do")
    Observable<CommonData> completeImageInfo(@Body RequestBody body);

    @POST("v1/posmerapp/completeImageInfoQuery.do")
    Observable<CommonData> completeImageInfoQuery(@Body RequestBody body);

    @POST("v1/posmerapp/kdbCompanyReject.do")
    Observable<CommonData> kdbCompanyReject(@Body RequestBody body);

    @POST("v1/posmerapp/accfee.do")
    Observable<CommonData> accfee(@Body RequestBody body);

    @POST("v1/posmerapp/salePageSel.do")
    Observable<CommonData> salePageSel(@Body RequestBody body);

    @POST("v1/posmerapp/secondMccQuery.do")
    Observable<CommonData> secondMccQuery(@Body RequestBody body);

    @POST("v1/posmerapp/firstMccQuery.do")
    Observable<CommonData> firstMccQuery(@Body RequestBody body);

    @POST("v1/posmerapp/auditStatusinfoquery.do")
    Observable<CommonData> auditStatusinfoquery(@Body RequestBody body);

    @POST("v1/posmerapp/auditStatusaccquery.do")
    Observable<CommonData> auditStatusaccquery(@Body RequestBody body);

    @POST("v1/posmerapp/baseinfoquery.do")
    Observable<CommonData> baseinfoquery(@Body RequestBody body);

    @POST("v1/posmerapp/auditquery.do")
    Observable<CommonData> auditquery(@Body RequestBody body);

    @POST("v1/posmerapp/auditaccquery.do")
    Observable<CommonData> auditaccquery(@Body RequestBody body);

    @POST("v1/posmerapp/acccommita.do")
    Observable<CommonData> acccommita(@Body RequestBody body);

    @POST("v1/posmerapp/acccommitb.do")
    Observable<CommonData> acccommitb(@Body RequestBody body);

    @POST("v1/posmerapp/acccommitc.do")
    Observable<CommonData> acccommitc(@Body RequestBody body);

    @POST("v1/posmerapp/applyThaw.do")
    Observable<CommonData> applyThaw(@Body RequestBody body);

    @POST("v1/posmerapp/queryRemitFlow.do")
    Observable<CommonData> queryRemitFlow(@Body RequestBody body);

    @POST("v1/posmerapp/sendQueryForRemitBatchForApp.do")
    Observable<CommonData> sendQueryForRemitBatchForApp(@Body RequestBody body);

    @POST("v1/posmerapp/idCardOCR.do")
    Observable<CommonData> idCardOCR(@Body RequestBody body);

    @POST("v1/posmerapp/identityAuth.do")
    Observable<CommonData> identityAuth(@Body RequestBody body);

    @POST("v1/posmerapp/portraitAuthentication.do")
    Observable<CommonData> portraitAuthentication(@Body RequestBody body);

    @POST("v1/posmerapp/merchantsTerminalQuery.do")
    Observable<CommonData> merchantsTerminalQuery(@Body RequestBody body);

    @POST("v1/posmerapp/imageUpload.do")
    Observable<CommonData> imageUpload(@Body RequestBody body);

    @POST("v1/posmerapp/contractGene.do")
    Observable<CommonData> contractGene(@Body RequestBody body);

    @POST("v1/posmerapp/merchSelectContract.do")
    Observable<CommonData> merchSelectContract(@Body RequestBody body);

    @POST("v1/posmerapp/getWithdrawSwitchParams.do")
    Observable<CommonData> getWithdrawSwitchParams(@Body RequestBody body);

    @POST("v1/posmerapp/microAdd.do")
    Observable<CommonData> microAdd(@Body RequestBody body);

    @POST("v1/posmerapp/merchantExpired.do")
    Observable<CommonData> merchantExpired(@Body RequestBody body);

    @POST("v1/posmerapp/getChannelReportList.do")
    Observable<CommonData> getChannelReportList(@Body RequestBody body);

    @POST("v1/posmerapp/verifyCodeSend.do")
    Observable<CommonData> verifyCodeSend(@Body RequestBody body);

    @POST("v1/posmerapp/reportInfo.do")
    Observable<CommonData> reportInfo(@Body RequestBody body);

    @POST("v1/posmerapp/portraitLegal.do")
    Observable<CommonData> portraitLegal(@Body RequestBody body);

    @POST("v1/posmerapp/queryIsArriveTwoFeeTime.do")
    Observable<CommonData> queryIsArriveTwoFeeTime(@Body RequestBody body);

    @POST("v1/posmerapp/queryExpenseDetails.do")
    Observable<CommonData> queryExpenseDetails(@Body RequestBody body);

    @POST("v1/posmerapp/transQuery.do")
    Observable<CommonData> transQuery(@Body RequestBody body);

    @POST("v1/posmerapp/updateReportInfo.do")
    Observable<CommonData> updateReportInfo(@Body RequestBody body);

    @POST("v1/posmerapp/merchatReport.do")
    Observable<CommonData> merchatReport(@Body RequestBody body);

    @POST("v1/posmerapp/mccSel.do")
    Observable<CommonData> mccSel(@Body RequestBody body);

    @POST("v1/posmerapp/merchInfo.do")
    Observable<CommonData> merchInfo(@Body RequestBody body);

    @POST("v1/posmerapp/merchantLocation.do")
    Observable<CommonData> merchantLocation(@Body RequestBody body);

    @POST("v1/posmerapp/getServiceOrderList.do")
    Observable<CommonData> getServiceOrderList(@Body RequestBody body);

    @POST("v1/posmerapp/getMerchFrozenInfoList.do")
    Observable<CommonData> getMerchFrozenInfoList(@Body RequestBody body);

    @POST("v1/posmerapp/getServiceOrderDetail.do")
    Observable<CommonData> getServiceOrderDetail(@Body RequestBody body);

    @POST("v1/posmerapp/getMerchAudInfo.do")
    Observable<CommonData> getMerchAudInfo(@Body RequestBody body);

    /**
     * This is the only GET and the only call without a body. orgNo fills the {orgNo} segment;
     * Retrofit percent-encodes it, so a "/" becomes %2F and the value stays one segment, and a
     * null value is rejected. The reply is a raw ResponseBody with no success-code check, and the
     * subscriber must read and close it to release the connection.
     */
    @GET("v1/posmerapp/getGif/{orgNo}")
    Observable<ResponseBody> getGif(@Path("orgNo") String orgNo);

    /**
     * Retrofit parses each method's annotations on first use unless eager validation is enabled,
     * so a mistake in one path or annotation surfaces only when that method is first called.
     */
    @POST("v1/posmerapp/loginBindingCheck.do")
    Observable<CommonData> loginBindingCheck(@Body RequestBody body);

    @POST("v1/posmerapp/loginBinding.do")
    Observable<CommonData> loginBinding(@Body RequestBody body);

    @POST("v1/posmerapp/removeBind.do")
    Observable<CommonData> removeBind(@Body RequestBody body);

    @POST("v1/posmerapp/queryXwBindState.do")
    Observable<CommonData> queryXwBindState(@Body RequestBody body);

    @POST("v1/posmerapp/getLdChannelThBankInfoRule.do")
    Observable<CommonData> getLdChannelThBankInfoRule(@Body RequestBody body);

    @POST("v1/posmerapp/getLdChannelAuthSignList.do")
    Observable<CommonData> getLdChannelAuthSignList(@Body RequestBody body);

    /**
     * Calling a method only builds the Observable. The request, and any IOException from it, runs
     * on whatever thread the caller subscribes on, and a failure reaches the subscriber as onError
     * rather than being thrown at the call site.
     */
    @POST("v1/posmerapp/transactionList.do")
    Observable<CommonData> transactionList(@Body RequestBody body);

    /**
     * Adding an endpoint means adding one more method here with its own path string; as with the
     * others, the reply type decides whether CommDataObserver can subscribe to it.
     */
    @POST("v1/posmerapp/merchLimitAndTransSum.do")
    Observable<CommonData> merchLimitAndTransSum(@Body RequestBody body);
}
