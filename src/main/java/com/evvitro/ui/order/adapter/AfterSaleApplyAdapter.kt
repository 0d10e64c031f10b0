/*
 * Binds each PayItem row of an after-sale application list: image, name, paid price, then a status
 * label and button visibility chosen from item_pay_state and, for 2002, product_state. Only 2002
 * rows show the button and make the whole row clickable, passing the item to afterSaleListener.
 */
package com.evvitro.ui.order.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evvitro.R
import com.evvitro.data.order.PayItem
import com.minovio.ext.loadUrl

class AfterSaleApplyAdapter(layoutResId: Int) : BaseQuickAdapter<PayItem, BaseViewHolder>(layoutResId) {

    /**
     * Starts as a no-op, so clicks before the host assigns a handler do nothing; the property is
     * read at click time, so reassigning it also affects rows already bound.
     */
    var afterSaleListener: (PayItem) -> Unit = {}

    override fun convert(helper: BaseViewHolder, item: PayItem) {
        helper.getView<ImageView>(R.id.img_item_asApply).loadUrl(item.product_url)
        helper.getView<TextView>(R.id.tv_item_asApply_name).text = item.product_name
        helper.getView<TextView>(R.id.tv_item_asApply_price).text = "¥${item.product_pay_price}"

        val tvStatus = helper.getView<TextView>(R.id.tv_item_asApply_status)
        val btn = helper.getView<Button>(R.id.btn_item_asApply)
        // The when yields the label set below, and every branch also sets button visibility and
        // the row click listener, so a recycled holder never keeps the previous row's settings.
        val status = when (item.item_pay_state) {
            2002 -> {
                btn.visibility = View.VISIBLE
                helper.itemView.setOnClickListener { afterSaleListener.invoke(item) }
                when (item.product_state) {
                    3001 -> {
                        // Under product_state 3001 the wording depends on delivery_type: 2 picks
                        // one label, any other value the other.
                        if (item.delivery_type == 2) {
                            "待取货"
                        } else {
                            "待接单"
                        }
                    }
                    3002 -> {
                        "已接单"
                    }
                    3003 -> {
                        // vm_type is compared as a string, and "8" selects the alternate wording.
                        if (item.vm_type == "8") {
                            "制作成功"
                        } else {
                            "出货成功"
                        }
                    }
                    3004 -> {
                        if (item.vm_type == "8") {
                            "制作失败"
                        } else {
                            "出货失败"
                        }
                    }
                    3005 -> {
                        "已过期"
                    }
                    else -> {
                        ""
                    }
                }
            }
            2003 -> {
                btn.visibility = View.GONE
                helper.itemView.setOnClickListener(null)
                "退款中"
            }
            2004 -> {
                btn.visibility = View.GONE
                helper.itemView.setOnClickListener(null)
                "已退款"
            }
            else -> {
                btn.visibility = View.GONE
                helper.itemView.setOnClickListener(null)
                ""
            }
        }

        tvStatus.text = status
    }

}
