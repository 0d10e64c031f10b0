/*
 * Holds a user's id, phone number and phone OS type as strings.
 */
package com.evvitro.data.order.request

data class YbkUserLoginAndRegister(
    var user_id: String,
    var user_phone: String, //用户手机号
    var phone_os_type: String //用户手机类型
)
