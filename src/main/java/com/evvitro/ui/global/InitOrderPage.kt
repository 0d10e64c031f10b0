/*
 * Fills the order-submission screen: it checks store state, then sums the checked cart items into
 * a full total (realPrice) and a payable total (totalPrice). Their difference becomes
 * discountPrice. Both amounts are shown with the figure part colored. The checked items are listed
 * in the recycler view, then the pay-result view is created and the store name and phone are
 * filled from preferences. The sums and pListShopCar add onto the activity's current values and
 * are not reset here.
 */
package com.evvitro.ui.global

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvitro.R
import com.evvitro.util.UShopCarData
import com.evvitro.util.widget.PayResultView
import com.minovio.ext.getSpf
import java.math.BigDecimal

internal suspend fun SubmitOrderActivity.initOrderPage() {
    checkStoreStates()
    for (shopCar in UShopCarData.shopCartList) {
        if (shopCar.isChecked) {
            pListShopCar.add(shopCar)
            // shopCount goes through its string form to become a BigDecimal; e.g. retailPrice
            // 12.50 with shopCount 3 adds 37.50.
            realPrice = realPrice.add(
                shopCar.retailPrice.toBigDecimal().multiply(
                    shopCar.shopCount.toString().toBigDecimal()
                )
            )
            // A null or empty discountPrice falls back to the retail price, so that item adds
            // nothing to the savings.
            totalPrice = if (shopCar.discountPrice.isNullOrEmpty()) {
                totalPrice.add(
                    shopCar.retailPrice.toBigDecimal().multiply(
                        shopCar.shopCount.toString().toBigDecimal()
                    )
                )
            } else {
                totalPrice.add(
                    shopCar.discountPrice.toBigDecimal().multiply(
                        shopCar.shopCount.toString().toBigDecimal()
                    )
                )
            }
        }
    }
    // Example: retail total 37.50 and payable total 30.00 give 7.50 saved.
    discountPrice = realPrice.subtract(totalPrice)

    val allDiscountPrice: CharSequence = "共优惠￥${discountPrice}"
    val ssdiscountPrice = SpannableString(allDiscountPrice)
    // Starting at index 3 skips the three-character label, so the currency sign and amount take
    // colorAccent.
    ssdiscountPrice.setSpan(
        ForegroundColorSpan(
            ContextCompat.getColor(
                this,
                R.color.colorAccent
            )
        ), 3, allDiscountPrice.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    findViewById<TextView>(R.id.tv_total_discount_price).text = ssdiscountPrice

    val allPrice: CharSequence = "实计 $totalPrice"
    val ssPrice = SpannableString(allPrice)
    // Starting at index 2 skips the two-character label, so the space and amount are drawn black.
    ssPrice.setSpan(
        ForegroundColorSpan(Color.BLACK),
        2, allPrice.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    findViewById<TextView>(R.id.tv_total_price).text = ssPrice

    findViewById<RecyclerView>(R.id.rv_order_list).layoutManager = LinearLayoutManager(this)
    val detailsAdapter = OrderDetailsAdapter()
    detailsAdapter.setNewData(pListShopCar)
    findViewById<RecyclerView>(R.id.rv_order_list).adapter = detailsAdapter

    payResultView = PayResultView(this)

    // Closing the pay-result view finishes the whole activity.
    payResultView.onClose = { this@initOrderPage.finish() }

    findViewById<TextView>(R.id.tv_store_name).text = getSpf().storeName
    findViewById<EditText>(R.id.tv_phone_number).setText(getSpf().userPhoneNum)
}
