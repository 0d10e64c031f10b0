package com.evvitro.data.base

/**
 * 友吧客接口的统一返回，字段与 [BaseUBKData] 相同；由 Gson 解析，调用方直接读 data。
 */
class BaseYBKData<T> {
    var code: Int = 0
    /**
     * Starts as null whatever T is. Gson fills it from the reply, so it stays null when the reply
     * has no data.
     */
    @Suppress("UNCHECKED_CAST")
    var data: T = null as T
    var msg: String = ""
    var rmsg: String = ""
    var rcode: Int = 0
}
