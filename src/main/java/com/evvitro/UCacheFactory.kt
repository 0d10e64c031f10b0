/*
 * Builds a new UCache bound to the application object on each call.
 */
package com.evvitro

import com.evvitro.util.UCache

/**
 * 控制缓存的工具
 */
internal object UCacheFactory : () -> UCache {
    override fun invoke() = UCache(App.getApp())
}
