/*
 * Immutable data class carrying header fields: code, status, message, balance, version, package
 * URL and config file.
 */
package com.evvitro.data

data class HeadData(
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
