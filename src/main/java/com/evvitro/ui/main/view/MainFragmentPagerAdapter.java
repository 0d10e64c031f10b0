/*
 * Feeds the home ViewPager the fragments held by the TabItem list. It adds each fragment itself,
 * tagged with its position, instead of relying on the base adapter's own tagging.
 */
package com.evvitro.ui.main.view;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evvitro.data.TabItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页底部 tab 的页面适配器，每页是 tab 自带的 fragment。
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fm;
    private List<TabItem> tabs;

    public MainFragmentPagerAdapter(FragmentManager fm, ArrayList<TabItem> tabs) {
        super(fm);
        this.fm = fm;
        this.tabs = tabs;
    }

    /**
     * 每页以位置为 tag 加入（购物车页为 "1"，ShopCartFragment 据此隐藏返回键）；页面不会被销毁
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        // A fragment that is already added is simply returned, so going back to a page never adds
        // it twice. A new fragment starts with its menu and hint off until it becomes the current
        // page.
        if (!fragment.isAdded()) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
            // Committed at once so the fragment is attached by the time instantiateItem returns,
            // and so the commit does not throw if state was already saved.
            fm.beginTransaction().add(container.getId(), fragment, String.valueOf(position)).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return tabs.get(position).fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }
}
