/*
 * Function object that creates a new MyFragment on every invocation.
 */
package com.evvitro

import com.evvitro.ui.my.MyFragment

internal object MyFragmentFactory : () -> MyFragment {
    override fun invoke() = MyFragment()
}
