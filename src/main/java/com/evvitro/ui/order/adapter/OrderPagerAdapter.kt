/*
 * Serves a fixed list of order-list fragments to a ViewPager. The list size is the page count, and
 * each position always returns the same fragment instance.
 */
package com.evvitro.ui.order.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.evvitro.ui.order.fragment.OrderListFragment

/**
 * 订单页的页面适配器，每页一个订单列表（tab 标题由 OrderActivity 自定义视图设置）
 */
@Suppress("DEPRECATION")
class OrderPagerAdapter(fm: FragmentManager, private val fragments: ArrayList<OrderListFragment>) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
