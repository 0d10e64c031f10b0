/*
 * Holds one page of refund orders together with its page number.
 */
package com.evvitro.data.order

data class RefundOrderBean(
    val current_page: Int,
    val data: List<RefundOrderItemBean>
)
