/*
 * Hosts the home screen: a tab strip and view pager built from the shared companion tabItemList,
 * plus a store-name label and banner texts set once the view exists. The host activity must
 * implement both listener interfaces, checked in onAttach. Tab selections reach it with the tab's
 * position and VmBean. onVCreated builds the tabs before notifying it, and refreshTabAndViewPager
 * rebuilds them when tabItemList changes.
 */
package com.evvitro.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.evvitro.R
import com.evvitro.data.HomeTabItem
import com.evvitro.data.VmBean
import com.evvitro.ui.home.adapter.HomeFragmentPagerAdapter
import com.evvitro.ui.home.view.HomeTopTabLayout
import com.evvitro.ui.home.view.HomeViewPager
import com.evvitro.ui.main.fragment.LazyLoadFragment
import com.evvitro.ui.near.NearStoreActivity
import com.evvitro.util.Constant

/**
 * 首页碎片
 */
open class HomeFragment : LazyLoadFragment() {

    /**
     * Both listeners hold the same host activity, assigned in onAttach.
     */
    private var listener: OnHomeSelectedPageListener? = null

    private var onHomeListener: OnHomeListener? = null

    lateinit var tabProducts: HomeTopTabLayout
    lateinit var viewPagerProducts: HomeViewPager

    private var viewPagerAdapter: HomeFragmentPagerAdapter? = null

    companion object {
        val requestCode_nearStore: Int = 100
        /**
         * Shared by every instance and read by both tab-building methods, so it must be filled
         * before either runs.
         */
        var tabItemList: MutableList<HomeTabItem> = arrayListOf()
    }


    /**
     * The setter only writes the label; requireView throws if the view is not created yet or
     * already destroyed.
     */
    var storeName: String = ""
        set(storeName) {
        val storeText = requireView().findViewById<TextView>(R.id.tv_address)
        storeText?.text = storeName
    }

    /**
     * Any failure, such as calling before the view exists, is swallowed and leaves the texts
     * unchanged.
     */
    fun setBanner(title: String, content: String) {
        try {
            val titleView = requireView().findViewById<TextView>(R.id.banner_title)
            titleView?.text = title
            val contentView = requireView().findViewById<TextView>(R.id.banner_content)
            contentView?.text = content
        } catch (e: Exception) {

        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("finish","finish")
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fragment restored from state written by onSaveInstanceState sets the process-wide
        // flag.
        if (savedInstanceState?.get("finish") == "finish") {
            Constant.killProcessInonRestoreInstanceState = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        tabProducts = view.findViewById(R.id.home_tab)
        // Tab和ViewPager关联
        viewPagerProducts = view.findViewById(R.id.home_vp)
        view.findViewById<LinearLayout>(R.id.layout_location).setOnClickListener { goNearStoresActivity() }
        return view
    }


    override fun onVCreated() {
        initTabLayoutAndViewPager()
        onHomeListener?.onVCreate()
    }

    /**
     * 初始化tabLayout和viewPager
     */
    fun initTabLayoutAndViewPager() {
        // 添加Tab
        tabProducts.setTabs(LayoutInflater.from(activity), tabItemList)
        // 设置Adapter
        viewPagerAdapter = HomeFragmentPagerAdapter(tabItemList, childFragmentManager)
        viewPagerProducts.adapter = viewPagerAdapter
        // 设置切换监听
        tabProducts.addOnTabSelectedListener(ViewPagerOnTabSelectedListener(viewPagerProducts))
        viewPagerProducts.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabProducts))
    }

    fun refreshTabAndViewPager() {
        // Called on the old adapter before it is replaced by one built from the current
        // tabItemList.
        viewPagerAdapter?.setNewFragments()
        // 添加Tab
        tabProducts.setTabs(LayoutInflater.from(activity), tabItemList)
        // 设置Adapter
        viewPagerAdapter = HomeFragmentPagerAdapter(tabItemList, childFragmentManager)
        viewPagerProducts.adapter = viewPagerAdapter
        // A limit equal to the tab count, for example 4 for four tabs, keeps every page alive.
        viewPagerProducts.offscreenPageLimit = tabItemList.size
    }

    /**
     * viewPage切换
     */
    inner class ViewPagerOnTabSelectedListener(viewPager: ViewPager) : TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            super.onTabSelected(tab)
            if (tab != null) {
                if (listener != null) {
                    // tab.position indexes tabItemList directly, so tabs must be in the same order
                    // as that list.
                    listener?.onHomePageSelected(tab.position, tabItemList[tab.position].vm)
                }
            }
        }
    }

    interface OnHomeSelectedPageListener {
        fun onHomePageSelected(pos: Int, vm: VmBean)
    }

    interface OnHomeListener {
        fun onVCreate()
        fun refresh()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast unless the host implements both interfaces, since each listener field is
        // taken from it.
        if (context !is OnHomeSelectedPageListener || context !is OnHomeListener) {
            throw RuntimeException("$context must implement OnSelectedPageListener")
        }
        listener = context
        onHomeListener = context
    }


    fun goNearStoresActivity() {
        val intent = Intent(activity, NearStoreActivity::class.java)
        // Started from the activity, so the result with request code 100 arrives in the activity's
        // onActivityResult.
        activity?.startActivityForResult(intent, requestCode_nearStore)


    }

    fun initBanner() {
    }


    override fun onFragmentFirstVisible() {

    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {

    }

}
