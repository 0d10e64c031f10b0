/*
 * Plain holder for a user's avatar, nickname, phone, privatekey and id.
 */
package com.evvitro.data

data class Data(
    val avatar: String,
    val nickname: String,
    val phone: String,
    val privatekey: String,
    val user_id: String
)
