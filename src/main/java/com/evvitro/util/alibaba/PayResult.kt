package com.evvitro.util.alibaba

/**
 * 支付宝支付结果：PayTask 返回的结果 map 里的 resultStatus（9000 为成功）与 result
 */
class PayResult(rawResult: Map<String, String>?) {

    /** 结果码，"9000" 表示支付成功 */
    val resultStatus: String? = rawResult?.get("resultStatus")

    /** 同步返回需要验证的信息 */
    val result: String? = rawResult?.get("result")
}
