/*
 * Shows the paid items passed in the Data extra as a list. When an item is tapped, it opens
 * AfterSaleDetailActivity with that item and the TradeNo extra passed on unchanged. The adapter is
 * created lazily on first use in initView, attached to the RecyclerView, and then filled from the
 * intent.
 */
package com.evvitro.ui.order

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvitro.AbstractBaseActivity
import com.evvitro.R
import com.evvitro.data.order.PayItem
import com.evvitro.ui.order.adapter.AfterSaleApplyAdapter
import com.minovio.ext.jumpActivity

class AfterSaleApplyActivity : AbstractBaseActivity() {
    private val adapter by lazy { AfterSaleApplyAdapter(R.layout.item_after_sale_apply) }

    companion object {
        const val TradeNo = "TradeNo"
        const val Data = "Data"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_after_sale_apply)
        initView()
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.rv_afterSaleApply).run {
            layoutManager = LinearLayoutManager(this@AfterSaleApplyActivity)
            adapter = this@AfterSaleApplyActivity.adapter
        }
        // The tapped item arrives as it. The non-null assertion on extras means this listener
        // needs the launching intent to carry extras.
        adapter.afterSaleListener = {
            jumpActivity(AfterSaleDetailActivity::class.java,
                TradeNo to intent.extras!!.get(TradeNo),
                Data to it)
        }
        if (intent != null && intent.extras != null) {
            // Only fills the list when extras exist, so launching without them leaves the list
            // empty.
            adapter.setNewData(intent.extras!!.getParcelableArrayList<PayItem>(Data))
        }
    }

    private fun commit() {

    }
}
