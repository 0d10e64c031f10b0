package com.evvitro.ui.main.view;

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
    private List<TabItem> tabs;

    public MainFragmentPagerAdapter(FragmentManager fm, ArrayList<TabItem> tabs) {
        super(fm);
        this.tabs = tabs;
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
