/*
 * Describes one product line; out_trade_no is set after construction and ignored by equals.
 */
package com.evvitro.data.waiter

data class PayItemsInYouka(
    val bill_id: Int,
    val id: Int,
    val item_pay_state: Int,
    val product_id: Int,
    val product_name: String,
    val product_price: String,
    val product_state: Int,
    val vm_id: String,
    val vm_type: String
){
    var out_trade_no = ""
}
