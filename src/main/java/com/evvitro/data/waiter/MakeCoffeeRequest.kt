/*
 * Pairs an item id with a trade number as one immutable value.
 */
package com.evvitro.data.waiter

data class MakeCoffeeRequest(
    val item_id: String,
    val out_trade_no: String
)
