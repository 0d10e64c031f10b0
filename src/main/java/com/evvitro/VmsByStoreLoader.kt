/*
 * Prepares the home screen for a chosen store by fetching its emergency coupon, updating the
 * banner and discount state, setting the store name, and then loading the store's machines.
 */
package com.evvitro

import com.evvitro.data.StoreBean
import com.evvitro.net.Req
import com.evvitro.util.Constant
import com.evvitro.util.ext.launchReqSuspend2
import com.minovio.ext.spf

class VmsByStoreLoader internal constructor(private val activity: MainActivity, private val store: StoreBean) {

    suspend operator fun invoke() {

        //这里要通讯一下，获取急救券信息
        val emergency=  activity.launchReqSuspend2({ Req.apiRobot.emergencyCoupons(store.id.toString()) })
        // Fields are copied only when data is non-null; otherwise the earlier values stay in
        // place.
        emergency.data?.also{ coupons ->
            activity.discount = coupons.discount
            activity.bannerTitle = coupons.title
            activity.bannerContent=coupons.content
            activity.spf.isUseful = coupons.is_useful
            activity.homeFragment.setBanner(activity.bannerTitle, activity.bannerContent)
        }

        // This check reads the stored flag, so a failed fetch reuses the last saved flag.
        if (activity.spf.isUseful == Constant.isUseful_no) {
            activity.spf.discount = ""
        } else {
            activity.spf.discount =activity.discount
        }
        activity.homeFragment.storeName = store.store_name

        activity.getVmListByStoreId(store.id.toString())
    }

}
