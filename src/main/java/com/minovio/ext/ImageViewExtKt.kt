/*
 * Loads an image from a URL into an ImageView using Glide.
 */
package com.minovio.ext

import android.widget.ImageView

import com.bumptech.glide.Glide

fun ImageView.loadUrl(url: String) {
    Glide.with(context).load(url).into(this)
}
