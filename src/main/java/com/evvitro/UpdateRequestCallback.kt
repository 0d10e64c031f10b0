/*
 * String callback whose invocation ignores its argument and does nothing.
 */
package com.evvitro

internal object UpdateRequestCallback : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
