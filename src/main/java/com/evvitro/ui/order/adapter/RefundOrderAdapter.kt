/*
 * Binds PayItem rows for an after-sale list through BaseQuickAdapter, which inflates the layout
 * passed to the constructor and calls convert for each item it binds. convert fills the sub-order
 * number, status, image, name, time and paid price, and forwards row clicks to itemListener.
 */
package com.evvitro.ui.order.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evvitro.R
import com.evvitro.data.order.PayItem
import com.minovio.ext.loadUrl

class RefundOrderAdapter(layoutResId: Int) : BaseQuickAdapter<PayItem, BaseViewHolder>(layoutResId) {

    var itemListener: (PayItem) -> Unit = {}

    override fun convert(helper: BaseViewHolder, item: PayItem) {
        helper.getView<TextView>(R.id.tv_item_orderAfterSale_code).text = "子单编号:${item.subId}"

        // Only 2003 and 2004 have a label; any other state leaves the text empty.
        helper.getView<TextView>(R.id.tv_item_orderAfterSale_status).text = when (item.item_pay_state) {
            2003 -> "退款中"
            2004 -> "退款成功"
            else -> ""
        }

        helper.getView<ImageView>(R.id.img_item_orderAfterSale).loadUrl(item.product_url)
        helper.getView<TextView>(R.id.tv_item_orderAfterSale_name).text = item.product_name
        helper.getView<TextView>(R.id.tv_item_orderAfterSale_time).text = item.created_at
        helper.getView<TextView>(R.id.tv_item_orderAfterSale_price).text = "¥${item.product_pay_price}"
        helper.itemView.setOnClickListener {
            itemListener(item)
        }
    }
}
