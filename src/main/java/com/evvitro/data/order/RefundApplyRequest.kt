/*
 * Carries a refund application for one paid item, with every field sent as a string.
 */
package com.evvitro.data.order

data class RefundApplyRequest(
    val out_trade_no: String,
    val pay_item_id: String,
    val product_count: String,
    val product_id: String,
    val refund_amount: String,
    val refund_reason: String,
    val user_id: String
)
