/*
 * Rebuilds the shared home tab list with one tab per machine, each paired with a
 * ProductListFragment that takes its list index, then refreshes the tabs and loads every product
 * list in a coroutine.
 */
package com.evvitro

import com.evvitro.data.HomeTabItem
import com.evvitro.data.VmBean
import com.evvitro.ui.home.HomeFragment
import com.evvitro.ui.home.ProductListFragment
import com.minovio.ext.dialog.toast
import kotlinx.coroutines.launch

class VmListHandler(private val activity: MainActivity) : (List<VmBean>) -> Unit {
    override fun invoke(vmList: List<VmBean>) {

        // An empty list calls dissLoad, shows a toast, and leaves the existing tabs unchanged.
        if (vmList.size == 0) {
            activity.dissLoad()
            activity.toast("没有机器哦~")
            return
        }
        // Clearing first keeps each tab's position equal to its index in vmList.
        HomeFragment.tabItemList.clear()
        for ((index, vmBean) in vmList.withIndex()) {
            HomeFragment.tabItemList.add(HomeTabItem(vmBean.vm_name, vmBean, ProductListFragment(index)))
        }

        activity.homeFragment.refreshTabAndViewPager()
        activity.launch {
            activity.getAllPListAndRefreshUI()
        }
    }
}
