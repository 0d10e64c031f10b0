/*
 * Binds each ProductBean in the cart to an item_shop_cart row showing image, short name, count,
 * price with an optional discount, and a check icon. Taps on the check area and on the plus and
 * minus buttons go to the listener set by setClickCallBack, along with the item and its current
 * row position. convert only reads the item and leaves every change to that listener.
 */
package com.evvitro.ui.shop

import android.graphics.Paint
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evvitro.R
import com.evvitro.data.ProductBean
import com.evvitro.util.lambda.OnProductClickImpl
import com.evvitro.util.lambda.OnProductClickListener
import com.minovio.ext.addDelLine

class ShopCartAdapter : BaseQuickAdapter<ProductBean, BaseViewHolder>(R.layout.item_shop_cart) {
    var mListener: OnProductClickListener? = null

    /**
     * Builds an OnProductClickImpl, runs the block with it as receiver so the block can register
     * handlers, and keeps it in mListener. Until this is called, taps do nothing because mListener
     * is null.
     */
    fun setClickCallBack(clickListener: (OnProductClickImpl.() -> Unit)) {
        mListener = OnProductClickImpl().also {
            clickListener(it)
        }
    }

    override fun convert(helper: BaseViewHolder?, item: ProductBean?) {
        if (helper == null) return
        if (item == null) return
        Glide.with(mContext).load(item.picMap[0]).into(helper.getView<ImageView>(R.id.p_img))
        helper.setText(R.id.p_name, item.shortName)
        helper.setText(R.id.p_shop_count, item.shopCount.toInt().toString())
        val priceView = helper.getView<TextView>(R.id.p_price)
        priceView.text = item.retailPrice
        val disView = helper.getView<TextView>(R.id.p_discount_price)
        // A non-empty discount strikes through the retail price and shows the discount with a ￥
        // prefix.
        if (!item.discountPrice.isNullOrEmpty()) {
            priceView.addDelLine()
            disView.text = "￥" + item.discountPrice
        } else {
            // Rows are reused, so the strike-through flag a discounted item set must be cleared
            // here, or an undiscounted item would show a struck price.
            priceView.paint.flags = priceView.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            disView.text = ""
        }

        val checkView = helper.getView<ImageView>(R.id.p_check)
        if (item.isChecked) {
            checkView.setImageResource(R.drawable.ico_check)
        } else {
            checkView.setImageResource(R.drawable.ico_uncheck)
        }

        helper.getView<RelativeLayout>(R.id.p_check_root).setOnClickListener {
            // The position is read when the tap happens rather than when the row is bound, so it
            // follows later inserts and removals.
            mListener?.onCheck(item, helper.adapterPosition)
        }
        helper.getView<ImageView>(R.id.p_shop_add).setOnClickListener {
            mListener?.onAdd(item, helper.adapterPosition)
        }
        helper.getView<ImageView>(R.id.p_shop_reduce).setOnClickListener {
            mListener?.onReduce(item, helper.adapterPosition)
        }


    }
}
