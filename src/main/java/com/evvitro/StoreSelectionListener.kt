/*
 * Handles the machine list loaded for a chosen store. An empty list only shows a toast; otherwise
 * the store is saved to preferences and StoreSelectionCoroutine runs in the activity's coroutine
 * scope.
 */
package com.evvitro

import com.evvitro.data.StoreBean
import com.evvitro.data.VmBean
import com.evvitro.util.Constant
import com.minovio.ext.dialog.toast
import com.minovio.ext.spf

import kotlinx.coroutines.launch

internal class StoreSelectionListener(
    private val activity: MainActivity,
    private val store: StoreBean
) : (List<VmBean>) -> Unit {
    override fun invoke(list: List<VmBean>) {
        if (list.size == 0) {
            activity.toast("没有机器哦~")
            return
        }

        //SP缓存
        activity.spf.apply {
            userAddress = store.store_address
            storeName = store.store_name
            storeId = store.id.toString()
            // Reset here so that a store without an emergency coupon ends with an empty discount.
            isUseful = Constant.isUseful_no
        }

        activity.launch {
            StoreSelectionCoroutine(activity, store, list).run()
        }
    }
}
