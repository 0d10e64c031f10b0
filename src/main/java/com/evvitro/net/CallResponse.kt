/*
 * Turns a response's numeric code into a callback: 200 runs the success lambda and any other code
 * runs the error lambda, and the returned Boolean reports which branch ran.
 */
package com.evvitro.net

import com.evvitro.data.base.BaseYBKData
import com.evvitro.data.base.ErrResponse
import com.evvitro.data.base.UStoreData

inline fun UStoreData.call(
    success: () -> Unit,
    noinline err: (() -> Unit)? = null
): Boolean {
    return if (this.code != 200) {
        err?.invoke()
        // Here true means the error branch ran, even when no err lambda was given.
        true
    } else {
        success.invoke()
        false
    }
}

inline fun <T> BaseYBKData<T>.call(
    success: (t: BaseYBKData<T>) -> Unit,
    err: (e: ErrResponse) -> Unit = {}
): Boolean {
    return if (this.code != 200) {
        err.invoke(ErrResponse(code, if (msg.isEmpty()) "未知异常" else msg))
        // Here false means the error branch ran.
        false
    } else {
        success.invoke(this)
        true
    }
}
