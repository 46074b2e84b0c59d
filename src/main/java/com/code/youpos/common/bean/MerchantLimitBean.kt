package com.code.youpos.common.bean

/**
 * The merchant's transaction limits and how much of them is used, in yuan as text. The property
 * names are the server's keys; their Java getters read getDPosLimit, getMPosLimit and so on.
 */
class MerchantLimitBean {
    /** Used amount and limit of card (POS) and QR code payments, per month (m) and per day. */
    var mPosAmount: String? = null
    var mPosLimit: String? = null
    var posAmount: String? = null
    var dPosLimit: String? = null
    var mCodeAmount: String? = null
    var mQrcodeLimit: String? = null
    var codeAmount: String? = null
    var dQrcodeLimit: String? = null

    /** The further limits shown on the limit details screen. */
    var dPLimit: String? = null
    var dDLimit: String? = null
    var dMLimit: String? = null
    var cPLimit: String? = null
    var mobilePayLimit: String? = null
    var dMobilePayLimit: String? = null
    var mMobilePayLimit: String? = null
    var mobilePayLimitP: String? = null
    var dMobilePayLimitP: String? = null
    var mMobilePayLimitP: String? = null
    var ycLimit: String? = null
    var dYcLimit: String? = null
    var mYcLimit: String? = null
    var bbLimit: String? = null
    var dBbLimit: String? = null
    var mBbLimit: String? = null
    var wxLimit: String? = null
    var dWxLimit: String? = null
    var mWxLimit: String? = null
    var dPLimitM: String? = null
    var dDLimitM: String? = null
    var dMLimitM: String? = null
    var cPLimitM: String? = null
    var cDLimitM: String? = null
    var cMLimitM: String? = null
}
