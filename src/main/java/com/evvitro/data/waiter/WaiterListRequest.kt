/*
 * Paging request body sent as JSON to both getYoukaOrderList and queryCoupon.
 */
package com.evvitro.data.waiter

data class WaiterListRequest(
    val user_id: String,
    val pageOffset: String,
    val pageSize: Int
)
