package com.code.youpos.common.bean

/**
 * 查询绑定状态
 */
class UnionTerminalBindStatus {
    /**
     * All fields start as empty strings, never null.
     */
    var bindState: String = ""//绑定状态
    var unionId: String = ""//银联商户号
    var terminalId: String = ""//银联终端号
    var merMsg: String = ""//银联商户
    var posMsg: String = ""//银联终端
}
