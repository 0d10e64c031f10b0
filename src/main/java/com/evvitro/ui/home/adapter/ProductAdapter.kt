/*
 * Binds each ProductBean into an item_product_home row of a BaseQuickAdapter list, and loads
 * pictures through one Glide request manager tied to the constructor's context. convert resets
 * every view's state from the item on each bind, because rows are recycled and would otherwise
 * keep stale images, text or visibility. Taps on the row, on shop_car_root and on the plus and
 * minus buttons are passed to mListener. setClickCallBack builds mListener from a configuration
 * lambda. When no listener is set, these taps do nothing.
 */
package com.evvitro.ui.home.adapter

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evvitro.R
import com.evvitro.data.ProductBean
import com.evvitro.util.lambda.OnProductClickImpl
import com.evvitro.util.lambda.OnProductClickListener

class ProductAdapter (context: Context): BaseQuickAdapter<ProductBean, BaseViewHolder>(R.layout.item_product_home) {

    /**
     * Assigned in init, so it is always set before convert runs.
     */
    lateinit var requestManager : RequestManager
    var mListener : OnProductClickListener? = null

    init{
        requestManager = Glide.with(context)
    }

    /**
     * The lambda runs with a fresh OnProductClickImpl as its receiver, so it can configure that
     * object before it replaces any earlier listener.
     */
    fun setClickCallBack(listener:OnProductClickImpl.()->Unit) {
        val impl = OnProductClickImpl()
        listener.invoke(impl)
        this.mListener = impl
    }
    override fun convert(helper: BaseViewHolder?,item: ProductBean?) {
        // The base class passes nullable parameters, and a missing holder or item leaves the row
        // as it was.
        if (helper == null || item == null) {
            return
        }
        val pImageView = helper.getView<View>(R.id.p_img) as ImageView
        // Only the first picture is loaded; an empty or null picMap clears the recycled view's image.
        if (item.picMap != null && item.picMap.size > 0) {
            requestManager.load(item.picMap.get(0) as String).into(pImageView)
        } else {
            requestManager.clear(pImageView)
        }
        val mInvalidView = helper.getView<RelativeLayout>(R.id.invalid_view)
        // A num of zero or below shows invalid_view and makes it clickable, so it consumes taps
        // that land on it. For example, num 0 shows it and num 3 hides it.
        if (item.num <= 0) {
            mInvalidView.visibility = View.VISIBLE
            mInvalidView.isClickable = true
        } else {
            mInvalidView.visibility = View.GONE
            mInvalidView.isClickable = false
        }
        val mPriceTextView = helper.getView<TextView>(R.id.p_price)
        val mDiscountPriceTextView = helper.getView<TextView>(R.id.p_discount_price)
        mPriceTextView.text = "￥" + item.retailPrice
        if (!item.discountPrice.isNullOrEmpty()) {
            // Setting flags replaces every paint flag with anti-aliasing plus strike-through. A
            // recycled view has the line and the discount cleared when the next item has none.
            mPriceTextView.paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
            mDiscountPriceTextView.text = "￥" + item.discountPrice
        } else {
            // Clears only the strike-through bit and keeps the other paint flags, which removes a
            // line left over from a recycled row.
            mPriceTextView.paint.flags = mPriceTextView.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            mDiscountPriceTextView.text = ""
        }
        helper.getView<TextView>(R.id.p_name).text = item.shortName
        helper.setText(R.id.p_shop_count, item.shopCount.toString())

        val mProductRoot = helper.getView<View>(R.id.product_root) as RelativeLayout
        val mShopCarRoot = helper.getView<View>(R.id.shop_car_root) as LinearLayout
        val mShopCarAddReduceRoot = helper.getView<View>(R.id.shop_car_add_reduce_root) as LinearLayout
        val mShopCarReduce = helper.getView<View>(R.id.p_shop_reduce) as ImageView
        val mShopCarAdd = helper.getView<View>(R.id.p_shop_add) as ImageView
        // Any shopCount above zero shows shop_car_add_reduce_root and hides shop_car_root. For
        // example, 2 shows the plus and minus controls and 0 shows shop_car_root.
        if (item.shopCount > 0) {
            mShopCarAddReduceRoot.visibility = View.VISIBLE
            mShopCarRoot.visibility = View.GONE
        } else {
            mShopCarAddReduceRoot.visibility = View.GONE
            mShopCarRoot.visibility = View.VISIBLE
        }

        // Listeners are reassigned on every bind, so each one captures the current item.
        // adapterPosition is read when the tap happens and can be NO_POSITION if the row has been
        // removed.
        mProductRoot.setOnClickListener {
            if (mListener != null) {
                mListener!!.onItem(it,item, helper.adapterPosition)
            }
        }

        mShopCarRoot.setOnClickListener{view ->
            if (mListener != null){
                mListener!!.onAddShopCar(item,helper.adapterPosition)
            }
        }

        mShopCarReduce.setOnClickListener{view ->
            if (mListener != null){
                mListener!!.onReduce(item,helper.adapterPosition)
            }
        }

        mShopCarAdd.setOnClickListener{view ->
            if (mListener != null){
                mListener!!.onAdd(item,helper.adapterPosition)
            }
        }

    }





}
