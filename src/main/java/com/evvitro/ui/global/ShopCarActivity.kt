/*
 * Hosts the cart fragment from ShopCartFragmentFactory on its own screen. It acts as the
 * fragment's count-change listener but ignores the change.
 */
package com.evvitro.ui.global

import android.os.Bundle
import com.evvitro.AbstractBaseActivity
import com.evvitro.R
import com.evvitro.ShopCartFragmentFactory
import com.evvitro.ui.shop.ShopCartFragment

/**
 * 购物车页面：单独承载购物车 Fragment（从商品详情进入）
 */
class ShopCarActivity : AbstractBaseActivity(), ShopCartFragment.onChangeShopcarCount {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_car)
        // 重建时 Fragment 已由 FragmentManager 恢复
        if (savedInstanceState == null) {
            // The fragment is added without a tag, unlike the home pager, which tags its cart page
            // "1".
            supportFragmentManager.beginTransaction()
                .add(R.id.fra_shopCar, ShopCartFragmentFactory())
                .commit()
        }
    }

    /**
     * 本页没有购物车角标，数量变化无需处理；返回商品详情时其 onResume 会重新计数
     */
    override fun onFragmentChange() {
    }
}
