/*
 * Holds one coupon: amount bounds, discount, texts, timestamps and validity in hours.
 */
package com.evvitro.data.store

/**
 * Only is_useful can change after construction; it defaults to 0.
 */
data class CouponsData(
    val amount_ceiling: String, //金额上限
    val amount_floor: String, //金额下限
    val content: String,
    val created_at: String,
    val desc: String,
    val discount: String, //优惠
    val id: Int,
    var is_useful: Int = 0, //是否有用
    val remark: Any,
    val title: String,
    val updated_at: String,
    val valid_hour: Int // 有效时间 多少时
)
