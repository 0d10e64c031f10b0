/*
 * Converters for binding expressions that turn a boolean, or the stored login flag, into
 * View.VISIBLE or View.GONE.
 */
package com.evvitro.util.databinding

import android.view.View

import com.evvitro.App
import com.minovio.ext.getSpf

object BindingConverters {
    @JvmStatic
    fun isLogin(): Int {
        return if (App.getApp().getSpf().isLogin)
            // GONE rather than INVISIBLE, so a hidden view takes no layout space.
            View.VISIBLE
        else
            View.GONE
    }

    @JvmStatic
    fun isVisible(visible: Boolean): Int {
        return if (visible)
            View.VISIBLE
        else
            View.GONE
    }

}
