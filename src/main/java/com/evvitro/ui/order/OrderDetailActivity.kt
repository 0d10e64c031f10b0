/*
 * Shows one order's details, read as a parcelable extra, and lets the user ask the robot API to
 * make one of its items. initView fills the header views and passes the order's pay items to the
 * adapter. The adapter's makeCoffeeListener hands an item and its position to makeCoffee, which
 * asks for confirmation in a dialog, sends the request and, on the success callback, updates that
 * one row.
 */
package com.evvitro.ui.order

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.*
import com.evvitro.AbstractBaseActivity
import com.evvitro.R
import com.evvitro.data.base.launchRequest
import com.evvitro.data.order.OrderItemBean
import com.evvitro.data.order.PayItem
import com.evvitro.data.waiter.MakeCoffeeRequest
import com.evvitro.net.Req
import com.evvitro.ui.order.adapter.OrderDetailAdapter
import com.minovio.ext.shortToast
import kotlinx.android.synthetic.main.activity_order_detail.*

class OrderDetailActivity : AbstractBaseActivity() {
    val adapter by lazy {
        OrderDetailAdapter(R.layout.item_order_detail)
    }
    private var orderItemBean: OrderItemBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        initView()
    }

    private fun initView() {
        // If the extra is missing, initView returns before the list, adapter and make-coffee
        // callback are set up, so the screen stays empty.
        orderItemBean = intent.getParcelableExtra("Data")
        if (orderItemBean == null) {
            return
        }
        rv_orderDetail.layoutManager = LinearLayoutManager(this)
        rv_orderDetail.isNestedScrollingEnabled = false
        rv_orderDetail.adapter = adapter
        tv_orderDetail_time.text = orderItemBean?.created_at
        tv_orderDetail_address.text = orderItemBean?.room_num
        // Delivery type 1 and 2 each pick a fixed label, and any other value, including null,
        // clears the label.
        when (orderItemBean?.delivery_type) {
            1 -> {
                tv_orderDetail_type.text = "外送"
            }
            2 -> {
                tv_orderDetail_type.text = "自取"
            }
            else -> {
                tv_orderDetail_type.text = ""
            }
        }

        tv_orderDetail_number.text = orderItemBean?.out_trade_no

        // The early return above guarantees orderItemBean is non-null here, and the delivery type
        // is given to the adapter before its data is set.
        adapter.deliveryType = orderItemBean!!.delivery_type
        adapter.setNewData(orderItemBean?.pay_items)
        tv_orderDetail_allPrice.text = "¥${orderItemBean?.bill_amount}"
        tv_orderDetail_price.text = "¥${orderItemBean?.bill_pay_amount}"

        // makeCoffee needs the position so that after success it can redraw just that row.
        adapter.makeCoffeeListener = { data, i ->
            makeCoffee(data, i)
        }

    }

    private fun makeCoffee(data: PayItem, position: Int) {
        val dialog = MaterialDialog(this)
        dialog.title(text = "温馨提示")
        dialog.message(text = "亲，确定要制作咖啡吗？")
        dialog.positiveButton(text = "确定制作") {
            it.dismiss()
            // The request is sent only after the user confirms, built from the item's id as a
            // string and the order's trade number.
            launchRequest({
                Req.apiRobot.makeYoucoffee(
                    MakeCoffeeRequest(
                        data.id.toString(),
                        orderItemBean!!.out_trade_no
                    )
                )
            }, {
              dialog.context?.shortToast("制作成功")
                // The item is changed in place and only its row is redrawn, so the list is not
                // reloaded.
                data.product_state=3002
                adapter.notifyItemChanged(position)
            })

        }
        dialog.negativeButton(text = "我再想想") {
            it.dismiss()
        }

        dialog.show()
    }

    companion object {
        /**
         * This is the key callers use for the order, and initView reads the same literal.
         */
        const val Data = "Data"
    }
}
