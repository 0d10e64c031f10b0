/*
 * Runs a suspending request that yields BaseUBKData and turns the result into a simpler one. The
 * network is checked first. The result is a success when code or rcode is 200. Otherwise it fails
 * with the first non-empty message. The second variant also passes each failure to err, uses -300
 * for exceptions, and has a reqTag that its default toasts show above the message.
 */
package com.evvitro.util.ext

import com.evvitro.AbstractBaseActivity
import com.evvitro.data.base.BaseUBKData
import com.minovio.ext.dialog.toast
import com.minovio.ext.isNetworkAvailable

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/** 遇到异常返回的对象 -100为网络链接异常, 0为未知异常 */
suspend fun <T> AbstractBaseActivity.launchReqSuspend(
    request: suspend CoroutineScope.() -> BaseUBKData<T>,
    netErr: (BaseUBKData<T>) -> Unit = { toast(it.msg) }
): BaseUBKData<T> {
    try {
        // With no network the request never runs, and the caller gets -100, the same object netErr
        // received.
        if (!isNetworkAvailable()) {
            val res = BaseUBKData<T>(-100, null, "网络异常，请检查网络配置哦！")
            netErr(res)
            // 网络链接异常
            return res
        }
        // Any Exception thrown by request, or by netErr above, is caught and turned into code 0;
        // a cancellation goes on to the caller.
        val data = request()

        // 优先取code判断
        if (data.code == 200) {
            return BaseUBKData( 200, data.data )
        }
        // A response still counts as a success when code is 500 and rcode is 200.
        if (data.rcode == 200) {
            return BaseUBKData( 200, data.data )
        }
        // An empty string counts as missing, so msg "" with rmsg "x" gives "x".
        val msg = if (!data.msg.isNullOrEmpty()) data.msg
        else if (!data.rmsg.isNullOrEmpty()) data.rmsg
        else "未知异常"
        return BaseUBKData<T>( 0, null, msg )
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine stops rather than becoming a code 0 result.
        if (e is CancellationException) throw e
        return BaseUBKData<T>( 0, null, "未知异常" )
    }
}

/** 遇到异常返回的对象 -100为网络链接异常， -300为Exception异常 */
suspend fun <T> AbstractBaseActivity.launchReqSuspend2(
    request: suspend CoroutineScope.() -> BaseUBKData<T>,
    netErr: (BaseUBKData<T>) -> Unit = { toast(if (!reqTag.isNullOrEmpty()) "$reqTag\n${it.msg}" else it.msg) } ,
    err: (BaseUBKData<T>) -> Unit = { toast(if (!reqTag.isNullOrEmpty()) "$reqTag\n${it.msg}" else it.msg) },
    reqTag: String = ""
): BaseUBKData<T> {
    // This check sits outside the try, so an exception thrown by netErr reaches the caller.
    if (!isNetworkAvailable()) {
        val res = BaseUBKData<T>(-100, null, "网络异常，请检查网络配置哦！")
        netErr(res)
        // 网络链接异常
        return res
    }
    try {
        // 请求网络开始
        val data = request()
        // 优先取code判断
        if (data.code == 200) {
            return BaseUBKData(200, data.data, data.msg ?: "")
        }
        if (data.rcode == 200) {
            return BaseUBKData( 200, data.data, data.msg )
        }
        val msg = if (!data.msg.isNullOrEmpty()) data.msg
        else if (!data.rmsg.isNullOrEmpty()) data.rmsg
        else "未知异常"
        err(BaseUBKData<T>( 0, null, msg ))
        // 未知异常 -- 异常data
        return BaseUBKData<T>( 0, null, msg )
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        // A null exception message becomes the text "null" through toString.
        err(BaseUBKData<T>( -300, null, e.message.toString() ))
        return BaseUBKData<T>( -300, null, e.message.toString() )
    }
}
