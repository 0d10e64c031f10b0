/*
 * One bill with amount, delivery details and states, holding its pay_items_in_youka entries as a
 * list.
 */
package com.evvitro.data.waiter

data class WaiterCoffeeItem(
    val bill_amount: String,
    val created_at: String,
    val delivery_type: Int,
    val id: Int,
    val out_trade_no: String,
    val pay_items_in_youka: List<PayItemsInYouka>,
    val pay_state: Int,
    val receive_phone: String,
    val room_num: String
)
