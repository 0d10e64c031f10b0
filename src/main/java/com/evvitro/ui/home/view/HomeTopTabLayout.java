/*
 * Builds a TabLayout's tabs from a list of HomeTabItem, each with a custom view inflated from
 * home_top_tab_item that shows the item's title. setTabs clears existing tabs and rebuilds the
 * list of views. getTabView hands those views back by index so callers can restyle a tab. It
 * returns null before setTabs has run or for a position past the end.
 */
package com.evvitro.ui.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.evvitro.R;
import com.evvitro.data.HomeTabItem;

import java.util.ArrayList;
import java.util.List;

public class HomeTopTabLayout extends TabLayout {
    private List<View> mTabViews;

    public HomeTopTabLayout(@NonNull Context context) {
        super(context);
    }

    public HomeTopTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabs(LayoutInflater inflater,List<HomeTabItem> items) {
        removeAllTabs();
        mTabViews = new ArrayList<>();
        for (int i = 0;i < items.size();i++) {
            Tab tab = newTab();
            View view = inflater.inflate(R.layout.home_top_tab_item,null);
            TextView tvText = view.findViewById(R.id.tv_tab);
            tvText.setText(items.get(i).title);
            tab.setCustomView(view);
            mTabViews.add(view);
            // Passing false adds each tab without selecting it.
            addTab(tab, i, false);
        }
    }

    /**
     * 获取指定位置tab对应的view
     */
    public View getTabView(int position) {
        if (mTabViews != null && position < mTabViews.size()) {
            return mTabViews.get(position);
        }
        return null;
    }
}
