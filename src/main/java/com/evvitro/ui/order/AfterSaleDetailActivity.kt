/*
 * Displays one paid item taken from the Data extra and submits a refund application for it.
 * initView must run first because it sets payItem, which commit reads. The button calls commit,
 * which sends a RefundApplyRequest through launchRequest; on success it shows a toast and closes
 * the screen.
 */
package com.evvitro.ui.order

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evvitro.AbstractBaseActivity
import com.evvitro.R
import com.evvitro.data.base.launchRequest
import com.evvitro.data.order.PayItem
import com.evvitro.data.order.RefundApplyRequest
import com.evvitro.net.Req
import com.minovio.ext.getSpf
import com.minovio.ext.loadUrl
import com.minovio.ext.shortToast

class AfterSaleDetailActivity : AbstractBaseActivity() {
    /**
     * Set once in initView from the Data extra. Because it is lateinit, reading it before then
     * throws.
     */
    private lateinit var payItem: PayItem

    companion object {
        const val TradeNo = "TradeNo"
        const val Data = "Data"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_after_sale_detail)
        initView()
    }

    private fun initView() {
        // The non-null assertion makes the screen fail as it opens if the Data extra is missing.
        payItem = intent.getParcelableExtra(Data)!!
        findViewById<ImageView>(R.id.img_asDetail).loadUrl(payItem.product_url)
        findViewById<TextView>(R.id.tv_asDetail_name).text = payItem.product_name
        findViewById<TextView>(R.id.tv_asDetail_price).text = payItem.product_pay_price
        // The refund amount shown is the full pay price, which is the same price string sent in
        // commit.
        findViewById<TextView>(R.id.tv_asDetail_returnPrice).text = payItem.product_pay_price
        findViewById<Button>(R.id.btn_asDetail).setOnClickListener {
            commit()
        }
    }

    private fun commit() {
        launchRequest({
            // getStringExtra can return null here, and the value is passed into the request as it
            // is.
            val tradeNo = intent.getStringExtra(TradeNo)
            Req.apiRobot.createRefundApply(
                RefundApplyRequest(
                    tradeNo,
                    payItem.id.toString(),
                    1.toString(),
                    payItem.product_id.toString(),
                    payItem.product_pay_price,
                    findViewById<EditText>(R.id.edt_asDetail_description).text.toString(),
                    getSpf(this@AfterSaleDetailActivity).userId!!)
            )
        },{
            shortToast("申请成功")
            finish()
        })
    }
}
