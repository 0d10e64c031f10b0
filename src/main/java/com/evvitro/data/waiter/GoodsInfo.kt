/*
 * Constructor values drive equals and copy; the body vars below are excluded from both.
 */
package com.evvitro.data.waiter

data class GoodsInfo(
    val goodsCount: Int,
    val goodsId: Int,
    val goodsName: String,
    val goodsPrice: String,
    val vmId: String,
) {
    var tradeStatus = ""
    var outTradeNo = ""

    var allSize = 0
    var isLast = false
}
