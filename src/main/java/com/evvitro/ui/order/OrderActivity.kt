/*
 * Hosts a tabbed ViewPager of order lists, with one OrderListFragment per tab, and opens on the
 * tab chosen by the Type extra. initView reads type, builds the fragments and custom tabs, and
 * then selects the starting page. The fragment list is kept so that onRestart can call
 * requestData(1) on the fragment that is showing.
 */
package com.evvitro.ui.order

import android.os.Bundle
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import androidx.viewpager.widget.ViewPager
import com.evvitro.AbstractBaseActivity
import com.evvitro.R
import com.evvitro.ui.order.adapter.OrderPagerAdapter
import com.evvitro.ui.order.fragment.OrderListFragment

class OrderActivity : AbstractBaseActivity() {
    private var type = ""
    private val fragmentList = arrayListOf<OrderListFragment>()

    companion object {
        const val Type = "Type"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        initView()
    }

    private fun initView() {
        // Must be set before setCurrentPage, which switches on this value.
        type = intent.getStringExtra(Type)
        setTabLayout()
        setCurrentPage()
    }

    /**
     * The order of this list sets both the tab index and the fragment index, and each typeId is
     * passed to its fragment.
     */
    private fun initTabData(): MutableList<OrderTabItemBean> {
        val list = mutableListOf<OrderTabItemBean>()
        list.add(OrderTabItemBean("1", "全部"))
        list.add(OrderTabItemBean("2", "自取订单"))
        list.add(OrderTabItemBean("4", "售后"))
        return list
    }

    private fun setTabLayout() {
        val list = initTabData()
        for (item in list) {
            fragmentList.add(OrderListFragment.newInstance(item.typeId))
        }
        findViewById<ViewPager>(R.id.vp_order).adapter = OrderPagerAdapter(supportFragmentManager, fragmentList)
        // Keeping every page alive means switching tabs never recreates fragments.
        findViewById<ViewPager>(R.id.vp_order).offscreenPageLimit = fragmentList.size
        findViewById<TabLayout>(R.id.tabLayout_order).setupWithViewPager(findViewById<ViewPager>(R.id.vp_order))
        val tabCount = findViewById<TabLayout>(R.id.tabLayout_order).tabCount
        // Relies on setupWithViewPager having made one tab per adapter page, so list[i] matches
        // tab i. Each tab's default label is replaced with an inflated custom view.
        for (i in 0 until tabCount) {
            val item = list[i]
            val tab = findViewById<TabLayout>(R.id.tabLayout_order).getTabAt(i)
            val tabView = layoutInflater.inflate(R.layout.tab_item_order, null)
            tabView.findViewById<TextView>(R.id.tv_tabItemOrder_content).text = item.typeName
            tab?.customView = tabView
        }
    }

    private fun setCurrentPage() {
        // "1" and unmatched values stay on page 0, "2" and "3" both select index 1, and "4"
        // selects the last tab, which is index 2 with three tabs.
        when(type) {
            "1" -> {}
            "2" -> {
                findViewById<ViewPager>(R.id.vp_order).currentItem = 1
            }
            "3" -> {
                findViewById<ViewPager>(R.id.vp_order).currentItem = 1
            }
            "4" -> {
                findViewById<ViewPager>(R.id.vp_order).currentItem = findViewById<TabLayout>(R.id.tabLayout_order).tabCount - 1
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads only the fragment at the pager's current position when the user returns to this
        // screen.
        fragmentList[findViewById<ViewPager>(R.id.vp_order).currentItem].requestData(1)
    }

    private data class OrderTabItemBean(val typeId: String, val typeName: String)
}
