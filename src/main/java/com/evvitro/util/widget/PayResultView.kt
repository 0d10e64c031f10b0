/*
 * A plain helper that holds a pay-result screen inflated from activity_pay_success rather than
 * being a view itself. The caller calls setPayResult to choose the icon and message and to wire
 * the bar's return button. It then calls getView to obtain the root and attach it, and can toggle
 * it with visibilityPayView.
 */
package com.evvitro.util.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evvitro.R

/**
 * 支付结果view
 */
class PayResultView(con: Context) {
    private val mContext = con
    lateinit var imgResult: ImageView
    lateinit var payResultRootView: LinearLayout
    lateinit var imgClose: ImageView
    lateinit var tv_result: TextView
    lateinit var barView: UBarView
    /**
     * Receives the result last passed to setPayResult when the bar's return button is tapped.
     */
    var onClose: (Boolean) -> Unit = {}

    init {
        initView()
    }

    private fun initView() {
        val view = LayoutInflater.from(mContext).inflate(R.layout.activity_pay_success, null, false)
        payResultRootView = view.findViewById(R.id.pay_result_root_view)
        imgResult = view.findViewById(R.id.img_result)
        tv_result = view.findViewById(R.id.tv_result)

        barView = view.findViewById(R.id.pay_result_bar)
    }

    /**
     * The return-button listener is registered only here, so onClose cannot fire before this call.
     * Returning this allows chaining such as setPayResult(true).getView().
     */
    fun setPayResult(payResult: Boolean): PayResultView {
        if (payResult) {
            imgResult.setBackgroundResource(R.drawable.icon_pay_success)
            tv_result.text = "支付成功"
        } else {
            imgResult.setBackgroundResource(R.drawable.icon_pay_failed)
            tv_result.text = "支付失败"
        }

        barView.setImgReturnOnClickListener {
            onClose(payResult)
        }

        return this
    }

    /**
     * Forces the root to VISIBLE before handing it out, undoing an earlier
     * visibilityPayView(false).
     */
    fun getView(): LinearLayout {
        payResultRootView.visibility = View.VISIBLE
        return payResultRootView
    }

    fun visibilityPayView(visible: Boolean) {
        if (visible) {
            payResultRootView.visibility = View.VISIBLE
        } else {
            payResultRootView.visibility = View.GONE
        }
    }

}
