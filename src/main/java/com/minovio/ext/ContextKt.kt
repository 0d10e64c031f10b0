/*
 * Context helpers: a network check built on getConnectivityManager, dp-to-pixel conversion by
 * screen density, a short toast, and opening this app's system details page.
 */
@file:JvmName("ContextKt")

package com.minovio.ext

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import android.widget.Toast

fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager = getConnectivityManager(this)
    val activeNetworkInfo = connectivityManager?.activeNetworkInfo
    // False when the service or its active network info is null.
    return activeNetworkInfo != null && activeNetworkInfo.isAvailable
}

fun Context.toPX(dp: Float): Float {
    // For example, 16dp at a density of 2.0 gives 32px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
}

fun Context.shortToast(message: String) {
    Toast.makeText(this,message,Toast.LENGTH_SHORT).show()
}

/**
 * 系统的网络连接服务，取不到时为 null
 */
fun getConnectivityManager(context: Context): ConnectivityManager? {
    return context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
}

/**
 * 打开本应用的系统设置页（应用信息），让用户手动开权限或通知
 */
fun Context.goToAppInfoPage() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
    // Needed to start an activity from a non-Activity context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
