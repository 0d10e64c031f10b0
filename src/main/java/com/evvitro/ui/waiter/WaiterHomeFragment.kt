/*
 * Shows a tabbed screen with one list fragment per type id, after checking stored preferences for
 * a user id and an association flag. setTabLayout builds the tab data, creates the list fragments
 * in the same order, adds one custom tab per entry tagged with its index, and connects tab
 * selection to switchFragment. switchFragment tracks the visible child in currentFragment, adding
 * each child the first time it is selected and only hiding or showing it after that.
 */
package com.evvitro.ui.waiter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout
import com.evvitro.BaseFragment
import com.evvitro.R
import com.minovio.ext.getSpf
import com.minovio.ext.shortToast

class WaiterHomeFragment : BaseFragment() {

    private var currentFragment: Fragment? = null

    override fun onCreateView(inflater: LayoutInflater
                              , container: ViewGroup?
                              , savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_waiter_home,container,false)
    }

    override fun onVCreated() {
        // An empty or missing user id, or a false association flag, shows a short toast and
        // finishes the host activity.
        if(getSpf().userId.isNullOrEmpty() || !getSpf().isAssociatedUser){
            context!!.shortToast("无userId或支付宝未关联")
            activity?.finish()
        }
        setTabLayout()
    }
    private data class WaiterTabItemBean(val typeId:String,val typeName:String)

    /**
     * This order sets both the tab order and the index stored in each tab's tag, so entry 0 (type
     * "1") is the first tab shown.
     */
    private fun initTabData():List<WaiterTabItemBean>{
        val tabItemData = arrayListOf<WaiterTabItemBean>()
        tabItemData.add(WaiterTabItemBean("1","冰箱"))
        tabItemData.add(WaiterTabItemBean("2","咖啡"))

        return tabItemData
    }

    private fun setTabLayout(){
        // List fragments restored after a recreation give way to the new ones added below.
        childFragmentManager.beginTransaction().apply { childFragmentManager.fragments.forEach { remove(it) } }.commitNow()
        val tabItemData = initTabData()
        val fragmentList = arrayListOf<Fragment>()
        tabItemData.forEach {
            fragmentList.add(WaiterHomeListFragment.newInstance(it.typeId))
        }

        for(i in 0 until fragmentList.size){
            val itemBean = tabItemData[i]
            val tab = requireView().findViewById<TabLayout>(R.id.tabLayout_waiterHome).newTab()
            val view = layoutInflater.inflate(R.layout.tab_item_order,null)
            view.findViewById<TextView>(R.id.tv_tabItemOrder_content).text = itemBean.typeName
            // The tag is the position in fragmentList, and onTabSelected casts it back to Int to
            // pick the fragment, so both lists must keep the same length and order.
            tab.tag = i
            tab.customView = view
            requireView().findViewById<TabLayout>(R.id.tabLayout_waiterHome).addTab(tab)
        }

        requireView().findViewById<TabLayout>(R.id.tabLayout_waiterHome).addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                switchFragment(fragmentList[tab.tag as Int])
            }

        })

        // The listener is registered only after the tabs are added, so this direct call shows the
        // first list.
        switchFragment(fragmentList[0])
    }

    private fun switchFragment(targetFragment: Fragment)
    {
        // If the target is not yet added, the current child (if any) is hidden and the target is
        // added to the container; otherwise the current child is hidden and the target is shown,
        // so each list keeps its state across tab switches.
        val transaction = childFragmentManager.beginTransaction()
        if (!targetFragment.isAdded) // 第一次使用switchFragment()时currentFragment为null，所以要判断一下
        {
            if (currentFragment != null)
            {
                transaction.hide(currentFragment!!)
            }
            transaction.add(R.id.fra_waiterHome, targetFragment,"")
        }
        else
        {
            transaction.hide(currentFragment!!).show(targetFragment)
        }
        currentFragment = targetFragment
        transaction.commit()
    }
}
