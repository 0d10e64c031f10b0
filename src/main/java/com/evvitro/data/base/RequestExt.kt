/*
 * Runs network requests in coroutines started from an activity or fragment on the main dispatcher,
 * then routes the returned BaseYBKData to a success or error callback. A result counts as success
 * when either code or rcode is 200. Otherwise the error text is taken from msg, then rmsg, then a
 * fixed fallback. The launchReq variants also check connectivity before the request and pass
 * numbered ErrResponse objects instead of plain strings.
 */
package com.evvitro.data.base

import com.evvitro.AbstractBaseActivity
import com.evvitro.BaseFragment
import com.minovio.ext.isNetworkAvailable
import com.minovio.ext.shortToast
import com.minovio.ext.dialog.toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * desc   : 统一处理网络请求及数据解析
 */
inline fun <T> AbstractBaseActivity.launchRequest(
    crossinline request: suspend CoroutineScope.() -> BaseYBKData<T>,
    crossinline success: (BaseYBKData<T>) -> Unit,
    crossinline error: (String) -> Unit = { shortToast(it) }
) {
    // The imported launch extends CoroutineScope, so the receiver must be a scope; using
    // Dispatchers.Main lets the callbacks update UI directly.
    launch(Dispatchers.Main) {
        try {

            val data = request()
            // The check falls through to rcode, so code 500 with rcode 200 still reaches success.
            if (data.code == 200) success(data)
            else if (data.rcode == 200) success(data)
            else {
                // Picks msg if it is non-empty, else rmsg, else the fallback text; for example,
                // msg "" and rmsg "timeout" gives "timeout".
                val msg = if (data.msg.isNullOrEmpty()) {
                    if (data.rmsg.isNullOrEmpty()) "未知异常" else data.rmsg!!
                } else data.msg!!
                error(msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions from request or from success both land here, and toString adds the
            // exception class name to the message.
            error(e.toString())
        }
    }
}

inline fun <T> BaseFragment.launchRequest(
    crossinline request: suspend CoroutineScope.() -> BaseYBKData<T>,
    crossinline success: (BaseYBKData<T>) -> Unit,
    crossinline error: (String) -> Unit = { context?.shortToast(it) }
) {
    // The flow matches the activity version, but the default error toast is skipped when the
    // fragment has no context.
    launch(Dispatchers.Main) {
        try {

            val data = request()
            if (data.code == 200) success(data)
            else if (data.rcode == 200) success(data)
            else {
                val msg = if (data.msg.isNullOrEmpty()) {
                    if (data.rmsg.isNullOrEmpty()) "未知异常" else data.rmsg!!
                } else data.msg!!
                error(msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            error(e.toString())
        }
    }
}

// 先检查网络，再发起请求，按 code / rcode 分发成功或失败
inline fun <T> AbstractBaseActivity.launchReq(
    crossinline request: suspend CoroutineScope.() -> BaseYBKData<T>,
    crossinline success: suspend (BaseYBKData<T>) -> Unit,
    // The default may not read reqTag: it is declared later, so it is not yet set here.
    crossinline err: (ErrResponse) -> Unit = { toast(it.errMsg) },
    // The default may not read reqTag: it is declared later, so it is not yet set here.
    crossinline netErr: (ErrResponse) -> Unit = { toast(it.errMsg) },
    reqTag: String = " "
) {
    launch(Dispatchers.Main) {
        // The request is never invoked while offline; only netErr fires, with code -100.
        if (!isNetworkAvailable()) {
            netErr(ErrResponse(-100, "网络异常，请检查网络配置哦！"))
            return@launch
        }
        try {
            val data = request()

            if (data?.code == 200) success(data)
            else if (data?.rcode == 200) success(data)
            else {
                val msg = if (data?.msg.isNullOrEmpty()) {
                    if (data?.rmsg.isNullOrEmpty()) "未知异常" else data?.rmsg!!
                } else data?.msg!!
                // Server-reported failures reuse -100, the offline code, so callers can tell the
                // two apart only by which callback runs.
                err(ErrResponse(-100, msg))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions get code -200, and concatenating with "" turns a null message into the
            // text "null".
            err(ErrResponse(-200, "" + e.message))
        }
    }
}

inline fun <T> BaseFragment.launchReq(
    crossinline request: suspend CoroutineScope.() -> BaseYBKData<T>,
    crossinline success: suspend (BaseYBKData<T>) -> Unit,
    // The default may not read reqTag: it is declared later, so it is not yet set here.
    crossinline err: (ErrResponse) -> Unit = { toast(it.errMsg) },
    // The default may not read reqTag: it is declared later, so it is not yet set here.
    crossinline netErr: (ErrResponse) -> Unit = { toast(it.errMsg) },
    reqTag: String = " "
) {
    launch(Dispatchers.Main) {
        // A fragment without an activity returns here without calling any callback.
        if(activity == null) return@launch
        if (!activity!!.isNetworkAvailable()) {
            netErr(ErrResponse(-100, "网络异常，请检查网络配置哦！"))
            return@launch
        }
        try {
            val data = request()

            if (data?.code == 200) success(data)
            else if (data?.rcode == 200) success(data)
            else {
                val msg = if (data?.msg.isNullOrEmpty()) {
                    if (data?.rmsg.isNullOrEmpty()) "未知异常" else data?.rmsg!!
                } else data?.msg!!
                // The codes match the activity variant: -100 for a server failure and -200 for a
                // thrown exception.
                err(ErrResponse(-100, msg))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            err(ErrResponse(-200, "" + e.message))
        }
    }
}
