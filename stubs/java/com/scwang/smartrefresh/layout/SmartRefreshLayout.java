// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout (SmartRefreshLayout 1.x), written
// from this project's callers: AndroidX SwipeRefreshLayout does the pulling and the spinner, and
// a pull calls the project's OnRefreshListener with this layout; finishRefresh() stops the spinner.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Named in full: inside this class the simple name is SwipeRefreshLayout's own listener type.
    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        OnRefreshListener pull = listener == null ? null : () -> listener.onRefresh(this);
        setOnRefreshListener(pull);
    }

    @Override
    public void finishRefresh() {
        setRefreshing(false);
    }
}
