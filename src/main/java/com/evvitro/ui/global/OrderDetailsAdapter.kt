/*
 * Binds ProductBean items into item_order_detail_2 rows showing the first picture, short name,
 * retail price, any discount price and the bought quantity. When a discount price is present, the
 * retail price is struck through beside it. Otherwise the discount view is hidden and the
 * strike-through cleared. setClickCallBack builds and stores a listener in mListener, which
 * convert does not use.
 */
package com.evvitro.ui.global

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evvitro.R
import com.evvitro.data.ProductBean
import com.evvitro.util.lambda.OnProductClickImpl
import com.evvitro.util.lambda.OnProductClickListener
import com.minovio.ext.addDelLine
import com.minovio.ext.loadUrl

class OrderDetailsAdapter :
    BaseQuickAdapter<ProductBean, BaseViewHolder>(R.layout.item_order_detail_2) {

    var mListener: OnProductClickListener? = null

    /**
     * The lambda runs with a fresh OnProductClickImpl as receiver, so callers set its handlers
     * inside the block. The configured object then replaces any earlier listener.
     */
    fun setClickCallBack(listener: OnProductClickImpl.() -> Unit) {
        val productClickImpl = OnProductClickImpl()
        listener.invoke(productClickImpl)

        this.mListener = productClickImpl
    }

    override fun convert(helper: BaseViewHolder?, item: ProductBean?): Unit {
        // A null holder or item leaves the row showing whatever was bound to it before.
        helper ?: return
        item ?: return
        val imgItemOrderDetail = helper.getView<ImageView>(R.id.img_item_orderDetail)
        imgItemOrderDetail.loadUrl(item.picMap[0])

        // 产品名称
        val tvItemOrderDetailName = helper.getView<TextView>(R.id.tv_item_orderDetail_name)
        tvItemOrderDetailName.text = item.shortName

        // 零售价
        val tvItemOrderPrice = helper.getView<TextView>(R.id.tv_item_order_price)
        tvItemOrderPrice.text = "¥${item.retailPrice}"

        // 折扣价
        val tvItemOrderDiscountPrice = helper.getView<TextView>(R.id.tv_item_order_discount_price)
        val discountPrice = item.discountPrice
        // Null and empty strings both count as no discount. For example, retailPrice 99 with
        // discountPrice "79" shows ¥79 next to a struck-through ¥99.
        if (!discountPrice.isNullOrEmpty()) {
            tvItemOrderDiscountPrice.visibility = View.VISIBLE
            tvItemOrderDiscountPrice.text = "¥${item.discountPrice}"
            tvItemOrderPrice.addDelLine()
        } else {
            tvItemOrderDiscountPrice.visibility = View.GONE
            // Rows are recycled, so a strike-through left from an earlier discounted item must be
            // cleared here by masking out only that bit of the paint flags.
            tvItemOrderPrice.paint.flags = tvItemOrderPrice.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }

        // 购买的数量
        val tvItemOrderDetailNumber = helper.getView<TextView>(R.id.tv_item_orderDetail_number)
            .apply {
                // Quantity is shown with an x prefix, so a shopCount of 2 reads "x2".
                text = "x${item.shopCount}"
            }

    }

}
