/*
 * A bottom bar for the shopping cart with a select-all toggle, a total-price label and a settle
 * button. notifyUI recalculates the total from the checked products and syncs the select-all icon
 * with whether every product is checked. Taps on the toggle flip checkedAll, redraw the icon and
 * report the new state through onCheckAllListener, so the caller can update the items. checkedAll
 * is shared state: the tap handler, setCheckAll and notifyUI all write it.
 */
package com.evvitro.util.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.evvitro.R
import com.evvitro.data.ProductBean
import com.evvitro.util.UShopCarData
import java.math.BigDecimal

/**
 * 结算view
 */
class SettlementView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {
    lateinit var imgCheckRoot: LinearLayout// 全选根布局
    lateinit var imgCheck: ImageView// 全选按钮
    lateinit var tvTotalPrice: TextView
    lateinit var tvGoSettlement: TextView
    var onGoSettlementListener: () -> Unit = {}
    var onCheckAllListener: (Boolean) -> Unit = {}
    /**
     * Always set through setCheckAll so the flag and the icon stay in step.
     */
    var checkedAll = false

    init {
        initView()
    }

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.settlement_layout, null, false)
        imgCheckRoot = view.findViewById(R.id.layout_check_root)
        imgCheck = view.findViewById(R.id.img_check)
        tvTotalPrice = view.findViewById(R.id.tv_total_price)
        tvGoSettlement = view.findViewById(R.id.tv_go_settlement)

        // 默认false
        setCheckAll(false)

        // The state is flipped and the icon redrawn before the listener runs, so the listener sees
        // the new value.
        imgCheckRoot.setOnClickListener {
            checkedAll = !checkedAll
            setCheckAll(checkedAll)

            onCheckAllListener(checkedAll)
        }

        tvGoSettlement.setOnClickListener {
            onGoSettlementListener()
        }

        addView(view)
    }

    /**
     * 设置全选
     */
    fun setCheckAll(checked: Boolean) {
        checkedAll = checked

        if (checkedAll) {
            imgCheck.setImageResource(R.drawable.ico_check)
        } else {
            imgCheck.setImageResource(R.drawable.ico_uncheck)
        }
    }

    /**
     * 设置总价格
     */
    fun setTotalPrice(totalPrice: String) {
        tvTotalPrice.setText(totalPrice)
    }

    /**
     * An empty list clears select-all and shows a zero total, since computeTotalPrice would report
     * true for no items.
     */
    fun notifyUI(pList: List<ProductBean> = UShopCarData.shopCartList) {
        if (pList.size > 0) {
            setTotalPrice("合计：￥${
                computeTotalPrice(pList) {
                    setCheckAll(it)
                }.toString()
            }")
        } else {
            setCheckAll(false)
            setTotalPrice("合计：￥0")
        }
    }

    /**
     * 总价格
     */
    private fun computeTotalPrice(shopCarList: List<ProductBean>, call: (Boolean) -> Unit): BigDecimal {
        // Example: A is checked with discountPrice "8.5" and shopCount 2, giving 17.0. B is
        // unchecked with retailPrice 10 and adds nothing, but it makes totalCheck false.
        var sum = BigDecimal("0")
        var totalCheck = true

        // 遍历商品，累加选中商品的价格
        for (bean in shopCarList) {
            if (bean.isChecked) {
                val recordSum = BigDecimal("0")
				// The discount wins when present and non-empty. A string that is not a number
				// makes the BigDecimal constructor throw NumberFormatException.
				val price =
					if (bean.discountPrice.isNullOrEmpty()) BigDecimal(bean.retailPrice) else BigDecimal(
						bean.discountPrice
					)
                val shopCount = BigDecimal.valueOf(bean.shopCount.toLong())

                sum = price.multiply(shopCount).add(sum)
            }

            // 如果没有全选，返回false
            if (totalCheck && !bean.isChecked) {
                totalCheck = false
            }
        }

        // Runs before the sum is returned, so in notifyUI the select-all icon is updated before
        // the price text.
        call(totalCheck)

        return sum
    }
}
