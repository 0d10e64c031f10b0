/*
 * Data-binding adapter that scales a 0–5 value onto a ProgressBar's max.
 */
package com.evvitro.util.databinding

import android.widget.ProgressBar

import androidx.databinding.BindingAdapter

import kotlin.ranges.coerceAtMost

object BindingAdapters {
    @BindingAdapter(value = ["app:progressScaled", "android:max"], requireAll = true)
    @JvmStatic

    fun setProgress(progressBar: ProgressBar, likes: Int, max: Int) {
        // Example: likes 3, max 100 gives 60, and likes 7 is capped at 100.
        progressBar.progress = (likes * max / 5).coerceAtMost(max)
    }
}
