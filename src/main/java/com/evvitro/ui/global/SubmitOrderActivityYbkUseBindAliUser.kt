/*
 * Extends SubmitOrderActivity with a call that sends the stored user id and an auth code to the
 * robot API, passes success to BindAliUserResultAction and toasts any error code, message or
 * exception.
 */
package com.evvitro.ui.global

import com.evvitro.net.Req
import com.evvitro.net.call
import com.minovio.ext.dialog.toast
import com.minovio.ext.spf
import kotlinx.coroutines.CancellationException

suspend fun SubmitOrderActivity.ybkUseBindAliUser(authCode: String) {
    try {
        val result = Req.apiRobot.ybkUseBindAliUser(

            mapOf(
                "user_id" to spf.userId.toString(),
                "authCode" to authCode,
            )
        )

        result.call(success = BindAliUserResultAction(this), err = {  this.toast("${it.code}--${it.errMsg}") })

    }catch (e: Exception){
        // Cancellation is rethrown so the coroutine stops instead of toasting it.
        if (e is CancellationException) throw e
        // An exception without a message shows its name.
        this.toast(e.message ?: e.toString())

    }
}
