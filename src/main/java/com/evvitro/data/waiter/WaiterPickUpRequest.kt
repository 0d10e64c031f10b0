/*
 * JSON body for steadCoupon, naming one order by outTradeNo and the user.
 */
package com.evvitro.data.waiter

data class WaiterPickUpRequest(
  val outTradeNo: String,
  val user_id: String
)
