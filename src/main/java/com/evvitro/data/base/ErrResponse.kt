/*
 * Immutable error code paired with a message string that can be replaced.
 */
package com.evvitro.data.base

data class ErrResponse(val code:Int,var errMsg:String)
