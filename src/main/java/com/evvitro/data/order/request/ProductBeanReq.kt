package com.evvitro.data.order.request

/**
 * Every field, including count and prices, is a non-null String, so callers must format numbers
 * themselves.
 */
data class ProductBeanReq( //创建订单类
    var vm_id: String, //售货机id
    var vm_type: String, //售货机类型
    var product_id: String, //商品id
    var product_name: String, //商品名称
    var product_count: String, //购买商品数量
    var product_url: String, //商品链接
    var product_price: String, //商品价格
    var product_pay_price: String //付款金额
)
