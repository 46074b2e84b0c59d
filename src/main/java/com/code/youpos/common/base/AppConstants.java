/*
 * Holds app-wide path and URL constants, all computed once when the class is first loaded: folders
 * under the external storage root, the shared-preferences file name, and page addresses built by
 * appending fixed paths to AppConfig.getBaseUrl().
 */
package com.code.youpos.common.base;

import android.os.Environment;

import com.code.youpos.util.AppConfig;

public class AppConstants {

    //sd卡中应用数据存放目录
    public static final String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/youpos/";
    public static final String picDir  = baseDir + "pic/";

    public static final String apkDir  = baseDir + "apk/";

    public static String sharedPrefsName = "share_youpos_data";

    /**
     * The base URL is read only at class initialization, so a later change to what AppConfig
     * returns does not reach these final fields.
     */
    public static final String privacyPolicyUrl = AppConfig.getBaseUrl() + "/v1/posmerapp/youPosProMerchantProPrivacyPolicy.do";//隐私协议页面地址
    public static final String merchantAgreementUrl = AppConfig.getBaseUrl() + "/v1/posmerapp/youPosProMerchantAgreement.do";//商户服务协议页面地址
    public static final String merchantServerAgreementUrl = AppConfig.getBaseUrl() + "/v1/posmerapp/merchantServerAgreement.do";
    public static final String helpCenterUrl = AppConfig.getBaseUrl() + "/v1/posmerapp/helpCenter.do";//帮助中心地址

    static {
        String authGuideUrl = AppConfig.getBaseUrl() + "/v1/posmerapp/authGuide.do";
    }


}
