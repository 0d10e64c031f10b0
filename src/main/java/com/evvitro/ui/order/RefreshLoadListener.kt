/*
 * Turns pull-to-refresh and reaching the bottom of a list into page-numbered onLoadMore calls. A
 * refresh resets page to the first page and turns loading back on. A downward scroll that comes to
 * rest at the bottom advances page and then requests it. Setting isCanLoadMore to false stops
 * bottom loads until the next refresh.
 */
package com.evvitro.ui.order

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

abstract class RefreshLoadListener(
    refresh: SwipeRefreshLayout,
    recyclerView: RecyclerView,
    isOne: Boolean = false
) {
    var isCanLoadMore = true
    /**
     * This holds the last requested page. For example, with isOne false the first bottom load asks
     * for page 1.
     */
    var page = 0
    abstract fun onLoadMore(page: Int)

    init {
        // Paging starts at 1 when isOne is set, otherwise at 0
        if (isOne) {
            page = 1
        }
        refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                when (isOne) {
                    true -> {
                        page = 1
                    }
                    false -> {
                        page = 0
                    }
                }
                isCanLoadMore = true
                onLoadMore(page)
            }
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // This is true when the latest scroll moved further down the list (dy > 0).
            var isScrollUp = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // A load starts only when scrolling stops, the last move was downward, the list
                // can't scroll further down, and loading is enabled.
                if (RecyclerView.SCROLL_STATE_IDLE == newState && isScrollUp && !recyclerView.canScrollVertically(
                        1
                    ) && isCanLoadMore
                ) {
                    // The pre-increment stores the new page before the call, so after page 1 this
                    // requests page 2.
                    onLoadMore(++page)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isScrollUp = dy > 0
            }
        })


    }
}
