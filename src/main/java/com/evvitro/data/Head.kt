/*
 * Header fields: status, code and message, balance, latest version, package link and reminder
 * flags.
 */
package com.evvitro.data

data class Head(
    val ConfigFile: String,
    val balance: String,
    val code: Int,
    val commonflg: String,
    val lastVersion: String,
    val message: String,
    val packageUrl: String,
    val recharge_remind: Int,
    val status: Int
)
