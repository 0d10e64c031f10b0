/*
 * Holds the values an order's footer shows: totals, trade number, pay items, after-sale and remind
 * flags, pay state and channel.
 */
package com.evvitro.ui.order.model

import com.evvitro.data.order.PayItem

import java.util.ArrayList

data class OrderFooterBean(
    val total: String,
    val payPrice: String,
    val out_trade_no: String,
    val pay_items: ArrayList<PayItem>,
    val isAfterSale: Boolean,
    val isRemind: Boolean,
    val pay_state: Int,
    val pay_channel: String
)
