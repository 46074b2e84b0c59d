/*
 * Serializable image descriptor for network requests, keyed by imgType and fileId. img and imgPath
 * are mutable and start empty, and the suffix is fixed at jpg. The secondary constructor also sets
 * imgPath.
 */
package com.code.youpos.common.bean

import java.io.Serializable

/**
 * 传给网络请求的图片信息
 */
class IntoOCRNetImage(var imgType: String, var fileId: String) : Serializable {
    var img: String = ""
    var imgPath: String = ""
    val imgSuffix: String = "jpg";

    constructor(imgType: String, fileId: String, imgPath: String) : this(imgType, fileId) {
        this.imgPath = imgPath
    }

    override fun toString(): String {
        return "IntoNetImage(imgType='$imgType', fileId=$fileId, imgSuffix='$imgSuffix')"
    }
}
