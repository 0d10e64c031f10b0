/*
 * Function object that creates a new ShopCartFragment on every invocation.
 */
package com.evvitro

import com.evvitro.ui.shop.ShopCartFragment

internal object ShopCartFragmentFactory : () -> ShopCartFragment {
    override fun invoke() = ShopCartFragment()
}
