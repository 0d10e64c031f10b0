/*
 * Holds one icebox order as decoded from queryCoupon, with its goods list, trade status and
 * nullable roomNum and vmId.
 */
package com.evvitro.data.waiter

data class WaiterIcebox(
  val alipayUserId: String,
  val createTime: String,
  val goodsInfos: List<GoodsInfo>,
  val id: Int,
  val outTradeNo: String,
  val phoneNum: String,
  val roomNum: String?,
  val totalNums: Int,
  val tradeStatus: String,
  val vmId: String?
)
