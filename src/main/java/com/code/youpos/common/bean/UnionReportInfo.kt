package com.code.youpos.common.bean

import java.io.Serializable

/**
 * 上传报件信息类
 */
class UnionReportInfo : Serializable {
    /**
     * Every field starts as an empty string, so readers need no null checks.
     */
    var merchId: String = ""//商户编号
    var accountId: String = ""//账户号
    var accountName: String = ""//账户名称
    /**
     * typeCode is the code that goes with typeName.
     */
    var typeCode: String = ""
    var typeName: String = ""//结算账户类型
    var bankCode: String = ""//结算联行号
    var bankName: String = ""//银行名称
    var bankProvince: String = ""//银行省编码
    var bankProvinceName: String = ""//银行省的中文名称
    var bankCity: String = ""//银行市编码
    var bankCityName: String = ""//银行市的中文名称
    var bankCounty: String = ""//银行县编码
    var bankCountyName: String = ""//银行县的中文名称

    var mccName: String = ""//银联mcc名称
    var mcc: String = ""//银联的MCC编码
    var provinceCode: String = ""//省编码
    var provinceName: String = ""//省名称
    var bigCityCode: String = ""//大市编码
    var bigCityName: String = ""//大市名称
    var countyCode: String = ""//县城编码
    var countyName: String = ""//县城名称
    var contactsCertNo: String = ""//法人证件号码
    var merchAddr: String = ""//商户地址
    var cupsFailReason: String = ""//云闪付报件失败原因

    /**
     * Starts empty. Its IntoOCRNetImage items are Serializable, so the whole report can be
     * serialized along with them.
     */
    var imageList: List<IntoOCRNetImage> = ArrayList()

}
