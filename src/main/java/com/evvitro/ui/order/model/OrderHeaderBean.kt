/*
 * Holds an order header's address, delivery type, order number and time.
 */
package com.evvitro.ui.order.model

data class OrderHeaderBean(
    val address: String,
    val deliveryType: Int,
    val orderNo: String,
    val time: String
)
