package com.evvitro.util.alibaba

/**
 * 支付宝授权结果：结果 map 里的 resultStatus，以及 result（a=b&c=d 形式）里的 result_code。
 * [removeBrackets] 为 true 时去掉值两边的 { }。
 */
class AuthResult(rawResult: Map<String, String>?, removeBrackets: Boolean) {

    /** 结果码，"9000" 表示请求处理成功 */
    val resultStatus: String? = rawResult?.get("resultStatus")

    /** 授权结果码，"200" 表示授权成功 */
    val resultCode: String?

    init {
        // A null map or a missing "result" gives an empty map. Pieces without "=" are dropped, and
        // for a repeated key the last one wins.
        val fields = rawResult?.get("result").orEmpty().split("&").mapNotNull {
            val i = it.indexOf('=')
            if (i < 0) null else it.substring(0, i) to it.substring(i + 1)
        }.toMap()
        // Only the outer brackets come off, e.g. "{200}" becomes "200".
        resultCode = fields["result_code"]?.let { if (removeBrackets) it.removePrefix("{").removeSuffix("}") else it }
    }
}
