/*
 * Starts LoginActivity with from, then replaces the transition with the bottom_to_top and
 * top_to_bottom animations.
 */
package com.evvitro.util.ext

import android.app.Activity

import com.evvitro.R
import com.evvitro.ui.login.LoginActivity

/**
 * 跳转登录界面
 */
fun Activity.goLogin(from: String) {
    LoginActivity.start(this, from)
    overridePendingTransition(R.anim.bottom_to_top, R.anim.top_to_bottom)
}
