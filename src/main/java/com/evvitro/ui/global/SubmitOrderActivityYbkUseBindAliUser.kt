package com.evvitro.ui.global

import com.evvitro.net.Req
import com.evvitro.net.call
import com.minovio.ext.dialog.toast
import com.minovio.ext.spf

/**
 * Sends the stored user id as a string with the given auth code; network or parsing failures are
 * caught below and shown as a toast.
 */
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
        // Exceptions without a message are swallowed silently.
        e.message?.let { this.toast(it) }

    }
}
