/*
 * Read-only order record with amounts as text; pay_items_refund may be null.
 */
package com.evvitro.data.order

data class RefundOrderItemBean(
    val bill_amount: String,
    val created_at: String,
    val id: Int,
    val out_trade_no: String,
    val pay_items_refund: List<PayItem>?,
    val pay_state: Int
)
