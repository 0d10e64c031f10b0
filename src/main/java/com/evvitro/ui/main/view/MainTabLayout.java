/*
 * Builds the bottom tab bar. setTabs drops every existing tab and adds one per TabItem, each with
 * an inflated icon-and-title view. Those views are kept in mTabViews in tab order, so
 * setCountInIndex can later reach the badge of tab i.
 */
package com.evvitro.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.evvitro.R;
import com.evvitro.data.TabItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页底部 tab 栏：每个 tab 是图标（状态选择器）加标题，另有数量角标。
 */
public class MainTabLayout extends TabLayout {
    /**
     * Null until setTabs first runs.
     */
    private List<View> mTabViews;

    public MainTabLayout(@NonNull Context context) {
        super(context);
    }

    public MainTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabs(LayoutInflater inflater, List<TabItem> items) {
        removeAllTabs();
        mTabViews = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            TabItem item = items.get(i);
            Tab tab = newTab();
            // Inflated without a parent; setCustomView below attaches it to the tab.
            View view = inflater.inflate(R.layout.main_tab_item, null);
            ImageView imgTab = view.findViewById(R.id.img_tab);
            imgTab.setImageResource(item.imgId);
            TextView tvTitle = view.findViewById(R.id.tv_tab_title);
            tvTitle.setText(item.title);
            tab.setCustomView(view);
            mTabViews.add(view);
            // The badge starts from the item's own count before the tab is added.
            setCount(view, item.count);
            // 第一个 tab 默认选中，与页面的第一页对应
            addTab(tab, i, i == 0);
        }
    }

    /**
     * 设置指定位置 tab 的角标数量，为 0 时隐藏
     */
    public void setCountInIndex(int index, int count) {
        // Does nothing before setTabs has run or for an index outside the tabs, for example index
        // 3 when there are three tabs.
        if (mTabViews != null && index >= 0 && index < mTabViews.size()) {
            setCount(mTabViews.get(index), count);
        }
    }

    private void setCount(View tabView, int count) {
        TextView tvCount = tabView.findViewById(R.id.tv_tab_count);
        // A count of zero or below hides the badge; a count of 12 shows "12".
        if (count > 0) {
            tvCount.setText(String.valueOf(count));
            tvCount.setVisibility(VISIBLE);
        } else {
            tvCount.setVisibility(GONE);
        }
    }
}
