package com.evvitro.data.order.request

/**
 * Amounts, counts and timestamp are all strings. sign is the only field without a comment and is
 * sent with the order fields.
 */
data class CreateAliOrderBeanReq(
    var user_id: String,//	用户id
    var pay_channel: String,//	支付渠道
    var bill_amount: String,//	订单金额
    var item_count: String,//	商品总数
    var room_num: String,//	房间号
    var receive_phone: String,//	接收电话
    var delivery_type: String,//	配送方式
    var bill_pay_amount: String,//	实际支付金额
    var products_list: List<ProductBeanReq>,//	购买商品
    var timestamp: String,//	当前时间
    var sign: String
)
