/*
 * Pull-to-refresh handler that launches a coroutine on the activity. It runs checkStoreStates and
 * then getBillNum in order, and only then ends the refresh animation.
 */
package com.evvitro.ui.global

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.launch

internal class RefreshListener(private val activity: SubmitOrderActivity) : OnRefreshListener {
    override fun onRefresh(refreshLayout: RefreshLayout) {
        activity.launch {
            activity.checkStoreStates()
            activity.getBillNum()
            refreshLayout.finishRefresh()
        }
    }
}
