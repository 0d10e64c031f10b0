/*
 * Holds one page of order items plus its reported page number.
 */
package com.evvitro.data.order

data class OrderBean(
    val current_page: Int,
    val data: List<OrderItemBean>
)
