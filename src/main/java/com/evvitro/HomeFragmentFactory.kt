/*
 * Function object that creates a new HomeFragment on every invocation.
 */
package com.evvitro

import com.evvitro.ui.home.HomeFragment

internal object HomeFragmentFactory : () -> HomeFragment {
    override fun invoke() = HomeFragment()
}
