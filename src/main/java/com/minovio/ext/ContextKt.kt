package com.minovio.ext

import android.content.Context
import android.util.TypedValue
import android.widget.Toast

/**
 * Returns false when the connectivity service is unavailable or there is no active network, so a
 * null manager counts as offline.
 */
fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager = getConnectivityManager(this)
    val activeNetworkInfo = connectivityManager?.activeNetworkInfo
    return activeNetworkInfo != null && activeNetworkInfo.isAvailable
}

/**
 * Converts dp to pixels using the current display density; for example, 8dp on a density 2.0
 * screen gives 16px.
 */
fun Context.toPX(dp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
}

fun Context.shortToast(message: String) {
    Toast.makeText(this,message,Toast.LENGTH_SHORT).show()
}
