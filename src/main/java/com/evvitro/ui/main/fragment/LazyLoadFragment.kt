/*
 * Merges resume state, hidden state and the user-visible hint into the single flag
 * isFragmentVisible. Each lifecycle hook recomputes that combination and hands it to
 * dispatchVisible, which reports only real changes.
 */
package com.evvitro.ui.main.fragment

import com.evvitro.BaseFragment

/**
 * 懒加载 Fragment：第一次对用户可见时回调 [onFragmentFirstVisible]，
 * 之后每次可见性变化回调 [onFragmentVisibleChange]。
 * 可见 = 已 resume、未隐藏且 userVisibleHint 为 true（ViewPager 的 FragmentPagerAdapter 用它标记当前页）。
 */
abstract class LazyLoadFragment : BaseFragment() {

    private var isFirstVisible = true
    private var isFragmentVisible = false

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // 视图建好并 resume 之前不分发，留给 onResume
        if (isResumed) dispatchVisible(isVisibleToUser && !isHidden)
    }

    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()
        dispatchVisible(userVisibleHint && !isHidden)
    }

    override fun onPause() {
        super.onPause()
        // A paused fragment counts as invisible whatever its hint says; onResume recomputes the
        // flag.
        dispatchVisible(false)
    }

    @Suppress("DEPRECATION")
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed) dispatchVisible(!hidden && userVisibleHint)
    }

    private fun dispatchVisible(visible: Boolean) {
        // Repeated values are dropped; for example, onPause after the hint has already gone false
        // reports nothing.
        if (visible == isFragmentVisible) return
        isFragmentVisible = visible
        // isFirstVisible never returns to true, so the first-visible callback runs once per
        // instance, just before the first onFragmentVisibleChange(true).
        if (visible && isFirstVisible) {
            isFirstVisible = false
            onFragmentFirstVisible()
        }
        onFragmentVisibleChange(visible)
    }

    /**
     * 第一次对用户可见
     */
    abstract fun onFragmentFirstVisible()

    /**
     * 可见性变化
     */
    open fun onFragmentVisibleChange(isVisible: Boolean) {
    }
}
