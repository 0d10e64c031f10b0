// Stand-in for com.scwang.smartrefresh.layout.api.RefreshLayout (SmartRefreshLayout 1.x), written
// from this project's callers: the layout a refresh listener is told to finish.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /**
     * Returns nothing in this stub, unlike SmartRefreshLayout, whose finishRefresh() returns the
     * layout for chaining.
     */
    void finishRefresh();
}
