/*
 * Shows one product passed in the intent under key_product, with its first picture, full name,
 * retail price and any discount price, and lets the user add it to the shared cart held in
 * UShopCarData. A badge shows the total units in the cart and is refreshed on creation, after each
 * add and on every resume. Tapping the cart icon opens ShopCarActivity.
 */
package com.evvitro.ui.global

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.tencent.bugly.crashreport.CrashReport
import com.evvitro.AbstractBaseActivity
import com.evvitro.R
import com.evvitro.data.HomeTabItem
import com.evvitro.data.ProductBean
import com.evvitro.ui.home.HomeFragment
import com.evvitro.util.UCache
import com.evvitro.util.UShopCarData
import com.minovio.ext.dialog.toast
import com.minovio.ext.jumpActivity
import kotlin.TypeCastException

/**
 * 商品详情
 */
class ProductDetailsActivity : AbstractBaseActivity() {
    companion object {
        val key_product = "product"
    }

    lateinit var product : ProductBean
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_details)

        // A missing extra throws TypeCastException, so the activity cannot start without a
        // product.
        product = (intent?.getSerializableExtra(key_product)
            ?: throw TypeCastException("null cannot be cast to non-null type com.evvitro.data.ProductBean"))as ProductBean
        if (product == null) {
            toast("商品异常！")
            return
        }
        setTotalShopCarCount()
        Glide.with(this).load(product.picMap?.get(0)).into(findViewById<ImageView>(R.id.img_product))
        findViewById<TextView>(R.id.tv_goods).text = product.fullName
        findViewById<TextView>(R.id.tv_money).text = "￥${product.retailPrice}"
        var discountPrice = product.discountPrice
        if (!discountPrice.isNullOrEmpty()) {
            // Assigning flags replaces all paint flags, leaving strike-through plus anti-aliasing
            // on the retail price.
            findViewById<TextView>(R.id.tv_money).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            findViewById<TextView>(R.id.tv_p_discount_price).text = "￥${product.discountPrice}"
        }
        findViewById<Button>(R.id.btn_add_shopcar).setOnClickListener {
            var target : ProductBean = ProductBean()
            // The cart works with the matching instance from HomeFragment.tabItemList (same vm_id
            // and productId, last match wins), not with the copy read from the intent. With no
            // match, target stays a new empty ProductBean.
            HomeFragment.tabItemList.forEach {
                it.productList.forEach { p ->
                    if (p.vm_id == product.vm_id && p.productId == product.productId)
                        target = p
                }
            }
            // A product not yet in the cart is added checked with a count of one. An existing entry is
            // incremented, checked, cached and confirmed by toast.
            var cartItem = UShopCarData.findItem(target)
            if(cartItem == null) {
                UShopCarData.addShopCar(target)
                setTotalShopCarCount()
            } else {
                // num acts as the limit on units. With num 3 and shopCount 3, a click only shows a
                // toast and nothing changes.
                if(cartItem.shopCount >= cartItem.num) {
                    toast("没有更多商品了~")
                    return@setOnClickListener
                }
                cartItem.checked = true
                cartItem.shopCount += 1
                // The changed list is written to the cache so the new count lasts beyond this
                // screen.
                UCache().cacheShopCarList(UShopCarData.shopCartList)
                setTotalShopCarCount()
                toast("已加入购物车~")
            }
        }

        findViewById<RelativeLayout>(R.id.rl_cart).setOnClickListener {
            jumpActivity(ShopCarActivity::class.java)
        }
    }

    /**
     * Refreshes the badge whenever the screen comes back to the front, such as after leaving the
     * cart.
     */
    override fun onResume() {
        super.onResume()
        setTotalShopCarCount()
    }

    //购物车商品数量改变
    private fun setTotalShopCarCount() {
        // Any exception while counting or updating the badge is reported to Bugly and swallowed
        // instead of crashing the screen.
        try {
            var count = 0
            UShopCarData.shopCartList.forEach {
                count += it.shopCount
            }
            // Sums shopCount over all entries, so counts 2 and 3 show 5. A total of zero hides the
            // badge.
            if (count > 0) {
                var tvCount =  findViewById<TextView>(R.id.tv_number)
                tvCount.visibility = View.VISIBLE
                tvCount.text = "${count}"
            } else {
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }
}
