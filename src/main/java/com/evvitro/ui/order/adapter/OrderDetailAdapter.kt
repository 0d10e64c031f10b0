/*
 * Binds each PayItem row of an order detail list: image, name, list price struck through, paid
 * price, a machine tail-number line, a status label and a make button. deliveryType is shared by
 * all rows; value 2 shows the machine line and, for vm_type "8" items, the button. The button
 * forwards the item and its position to makeCoffeeListener only when product_state is 3001.
 */
package com.evvitro.ui.order.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evvitro.R
import com.evvitro.data.order.PayItem
import com.minovio.ext.loadUrl

class OrderDetailAdapter(layoutResId: Int) : BaseQuickAdapter<PayItem, BaseViewHolder>(layoutResId) {

    /**
     * Read on every convert, so rows already bound keep their old layout until they are rebound.
     */
    var deliveryType = 0
    var makeCoffeeListener: (PayItem, Int) -> Unit = { _, _ -> }

    override fun convert(helper: BaseViewHolder, item: PayItem) {
        helper.getView<ImageView>(R.id.img_item_orderDetail).loadUrl(item.product_url)
        helper.getView<TextView>(R.id.tv_item_orderDetail_name).text = item.product_name
        val priceStr = "¥${item.product_price}"
        val spannableStr = SpannableString(priceStr)
        // The span covers the whole string including the ¥ sign, e.g. "¥12.00" spans 0 until 6.
        spannableStr.setSpan(StrikethroughSpan(), 0, priceStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        helper.getView<TextView>(R.id.tv_item_orderDetail_price).text = spannableStr
        helper.getView<TextView>(R.id.tv_item_orderDetail_payPrice).text = "¥${item.product_pay_price}"

        helper.getView<TextView>(R.id.tv_item_orderDetail_machineNumber).let {
            if (deliveryType == 2) {
                it.visibility = View.VISIBLE
                // Keeps only the last four characters, e.g. "VM123456" becomes "3456"; ids of four
                // or fewer characters are shown whole, which avoids a negative substring start.
                if (item.vm_id.length > 4) {
                    it.text = "机器尾号${item.vm_id.substring(item.vm_id.length - 4, item.vm_id.length)}"
                } else {
                    it.text = "机器尾号${item.vm_id}"
                }
            } else {
                it.visibility = View.GONE
            }
        }

        helper.getView<TextView>(R.id.tv_item_orderDetail_status).let {
            // Cleared first because a 2002 item with an unlisted product_state matches no inner
            // branch and would otherwise keep a recycled row's text.
            it.text = ""
            when(item.item_pay_state){
                2002 -> when (item.product_state) {
                    3001 -> {
                        it.text = "待取货"
                    }
                    3002 -> {
                        it.text = "已取货"
                    }
                    3003 -> {
                        it.text = "已制作"
                    }
                    3004 -> {
                        it.text = "制作失败"
                    }
                    3005 -> {
                        it.text = "已过期"
                    }
                }
                2003-> {
                    it.text = "退款中"
                }
                2004 -> {
                    it.text = "已退款"
                }
                else ->{
                    it.text = ""
                }
            }
        }

        helper.getView<Button>(R.id.btn_item_orderDetail_make).let {
            if (item.vm_type == "8") {
                if (deliveryType == 2) {
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
                if (item.product_state == 3001) {
                    it.setBackgroundResource(R.drawable.shape_solid_orangeff8)
                    // adapterPosition is read when the click happens, so it reflects the row's
                    // current position rather than its position at bind time.
                    it.setOnClickListener { makeCoffeeListener.invoke(item, helper.adapterPosition) }
                } else {
                    it.setBackgroundResource(R.drawable.shape_solid_gray)
                    it.setOnClickListener(null)
                }
            } else {
                it.visibility = View.GONE
                it.setOnClickListener(null)
            }
        }
    }

}
