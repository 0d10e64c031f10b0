@file:JvmName("ToastExtKt")

package com.minovio.ext.dialog

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * 短 toast
 */
fun Context.toast(msg: String?) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/**
 * 未附着到 Activity 的 Fragment 不显示
 */
fun Fragment.toast(msg: String?) {
    // context is null once the fragment is detached, so the toast is skipped without error.
    context?.toast(msg)
}

/**
 * 普通函数形式；Java 调用时传 [duration]（Toast.LENGTH_SHORT / LENGTH_LONG）
 */
fun toast(context: Context, msg: String?, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, msg, duration).show()
}
