/*
 * Applies a newly chosen store to the main screen. It first fetches the store's emergency coupon
 * and, when one arrives, copies it to the activity, the preferences and the home banner. run then
 * clears the shared tab list, the cart data and the cached cart, and caches the store. It refills
 * the tabs with one entry per machine before asking the home fragment to refresh and the product
 * lists to reload.
 */
package com.evvitro

import com.evvitro.data.HomeTabItem
import com.evvitro.data.StoreBean
import com.evvitro.data.VmBean
import com.evvitro.data.store.CouponsData
import com.evvitro.net.Req
import com.evvitro.ui.home.HomeFragment
import com.evvitro.ui.home.ProductListFragment
import com.evvitro.util.Constant
import com.evvitro.util.UShopCarData
import com.evvitro.util.ext.launchReqSuspend2
import com.minovio.ext.spf

internal class StoreSelectionCoroutine(
    private val activity: MainActivity,
    private val store: StoreBean,
    private val list: List<VmBean>
) {
    suspend fun run() {
        //紧急优惠券
        val coupons: CouponsData? =
            activity.launchReqSuspend2({ Req.apiRobot.emergencyCoupons(store.id.toString()) }).data
        coupons?.let {
            activity.discount = it.discount
            activity.bannerTitle = it.title
            activity.bannerContent = it.content
            activity.spf.isUseful = it.is_useful

            //设置优惠券横幅
            activity.homeFragment.setBanner(
                activity.bannerTitle,
                activity.bannerContent
            )
        }

        // StoreSelectionListener sets isUseful to isUseful_no before launching, so if no coupon
        // data arrives the stored discount becomes the empty string; a coupon whose is_useful
        // differs from isUseful_no stores activity.discount instead.
        activity.spf.discount = when (activity.spf.isUseful) {
            Constant.isUseful_no -> ""
            else -> activity.discount
        }

        //设置商户名称
        activity.homeFragment.storeName = store.store_name
        //清空tab条目
        HomeFragment.tabItemList.clear()
        //清空订单公共数据
        UShopCarData.shopCartList.clear()
        //清空购物车缓存
        activity.uCache.cacheShopCarList(mutableListOf())

        activity.uCache.cacheStore(mutableListOf(store))

        // Tab positions follow list order: the first machine gets ProductListFragment(0) and the
        // second gets ProductListFragment(1).
        list.withIndex().forEach {
            val vmBean = it.value
            val index = it.index
            val productListFragment = ProductListFragment(index)
            HomeFragment.tabItemList.add(
                HomeTabItem(
                    vmBean.vm_name,
                    vmBean,
                    productListFragment
                )
            )
        }
        //设置tab条目
        activity.homeFragment.refreshTabAndViewPager()

        activity.getAllPListAndRefreshUI()
    }
}
