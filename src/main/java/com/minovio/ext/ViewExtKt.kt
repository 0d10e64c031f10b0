/*
 * View helpers: inflating a layout with this group's layout params without attaching it, setting
 * text color from a resource, and striking text through.
 */
package com.minovio.ext

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}

fun TextView.setTextColorId(@ColorRes colorId: Int) {
    this.setTextColor(ContextCompat.getColor(context, colorId))
}

fun TextView.addDelLine() {
    // Assigning flags replaces all existing paint flags with only strike-through and
    // anti-aliasing.
    this.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
}
