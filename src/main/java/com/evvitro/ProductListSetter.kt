/*
 * Stores a product list, which may be null, on the shared home tab at the given position.
 */
package com.evvitro

import com.evvitro.data.HomeTabItem
import com.evvitro.data.ProductBean
import com.evvitro.ui.home.HomeFragment

object ProductListSetter : (Int, List<ProductBean>?) -> Unit {

    override fun invoke(tabPosition: Int, it: List<ProductBean>?) {
        HomeFragment.tabItemList[tabPosition].productList = it
    }

}
