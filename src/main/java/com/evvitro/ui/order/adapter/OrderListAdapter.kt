/*
 * Shows orders as one flat RecyclerView list that mixes three row kinds: an OrderHeaderBean, its
 * PayItem rows and an OrderFooterBean, in whatever order the caller puts them into data.
 * getItemViewType maps each element's runtime class to a view type, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder then hands the row to one of three binder
 * methods. User actions leave only through the three listener properties, which the owner assigns
 * and which do nothing by default.
 */
package com.evvitro.ui.order.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.evvitro.R
import com.evvitro.data.order.PayItem
import com.evvitro.ui.order.model.OrderFooterBean
import com.evvitro.ui.order.model.OrderHeaderBean
import com.minovio.ext.inflate
import com.minovio.ext.loadUrl
import com.minovio.ext.shortToast

class OrderListAdapter() :
    RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * These are the view type ids. getItemViewType returns 0 for any other class, which
     * onCreateViewHolder inflates as a detail row and onBindViewHolder answers with a toast
     * instead of binding.
     */
    private val orderHeaderType = 1

    private val orderDetailType = 2

    private val orderFooterType = 3

    /**
     * The class of each element decides its layout, so only the three bean types get content
     * bound.
     */
    val data: ArrayList<Any> = arrayListOf()

    /**
     * Receives the footer bean, but only while its after-sale button is active.
     */
    var applyAfterSaleListener: (OrderFooterBean) -> Unit = {}

    /**
     * Receives the item and the holder's adapter position, read when the button is clicked rather
     * than when the row is bound.
     */
    var makeCoffeeListener: (PayItem, Int) -> Unit = { _, _ -> }

    var orderDetailListener: (OrderHeaderBean) -> Unit = {}

    /**
     * Replaces all rows and redraws the whole list. addData appends instead but also refreshes
     * every row, not only the new range.
     */
    fun setData(newData: List<Any>) {
        data.clear()
        data.addAll(newData)
        notifyDataSetChanged()
    }

    fun addData(newData: List<Any>) {
        data.addAll(newData)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            orderHeaderType -> {
                BaseViewHolder(parent.inflate(R.layout.item_order_header))
            }
            orderDetailType -> {
                BaseViewHolder(parent.inflate(R.layout.item_order_detail))
            }
            orderFooterType -> {
                BaseViewHolder(parent.inflate(R.layout.item_order_footer))
            }
            else -> {
                BaseViewHolder(parent.inflate(R.layout.item_order_detail))
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Each binder sets visibility, text and listeners in both branches, because holders are
        // recycled and would otherwise keep the previous row's state.
        when (getItemViewType(holder.adapterPosition)) {
            //头布局
            orderHeaderType -> {
                setOrderHeadView(holder, data[position] as OrderHeaderBean)
            }
            //商品详情
            orderDetailType -> {
                setOrderDetailView(holder, data[position] as PayItem)
            }
            orderFooterType -> {
                setOrderFooterView(holder, data[position] as OrderFooterBean)
            }
            //数据错误
            else -> {
                holder.itemView.context.shortToast("数据错误")
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Runtime class picks the type. For example, a PayItem at position 1 yields 2 and is bound
        // by setOrderDetailView.
        return when (data[position]) {
            is OrderHeaderBean -> {
                orderHeaderType
            }
            is PayItem -> {
                orderDetailType
            }
            is OrderFooterBean -> {
                orderFooterType
            }
            else -> {
                0
            }
        }
    }

    /**
     * 设置头布局
     */
    private fun setOrderHeadView(holder: BaseViewHolder, item: OrderHeaderBean) {
        val addressText = holder.getView<TextView>(R.id.tv_item_orderHeader_address)
        // The address shows only when deliveryType is 2. Other values use GONE, so the row leaves
        // no empty space.
        if (item.deliveryType == 2) {
            addressText.visibility = View.VISIBLE
            addressText.text = item.address
        } else {
            addressText.visibility = View.GONE
        }
        holder.getView<TextView>(R.id.tv_item_orderHeader_orderNumber).text = "订单编号: ${item.orderNo}"
        holder.getView<TextView>(R.id.tv_item_orderHeader_time).text = item.time
        // Clicking anywhere on the header passes the whole header bean to orderDetailListener.
        holder.itemView.setOnClickListener { orderDetailListener(item) }
    }

    /**
     * 设置商品信息布局
     */
    private fun setOrderDetailView(holder: BaseViewHolder, item: PayItem) {
        //商品图片
        holder.getView<ImageView>(R.id.img_item_orderDetail).loadUrl(item.product_url)
        //商品名称
        holder.getView<TextView>(R.id.tv_item_orderDetail_name).text = item.product_name
        //商品单价
        val priceSpan = SpannableString("¥${item.product_price}")
        // Strikes through the whole string, currency sign included, from index 0 to its length.
        priceSpan.setSpan(StrikethroughSpan(), 0, priceSpan.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        holder.getView<TextView>(R.id.tv_item_orderDetail_price).text = priceSpan
        //商品实付
        holder.getView<TextView>(R.id.tv_item_orderDetail_payPrice).text = "¥${item.product_pay_price}"
        //机器尾号
        val machineCodeText = holder.getView<TextView>(R.id.tv_item_orderDetail_machineNumber)
        // The machine suffix appears only when delivery_type is 2 and isShowVmId is true; a null
        // isShowVmId counts as false.
        if (item.delivery_type == 2 && item.isShowVmId == true) {
            machineCodeText.visibility = View.VISIBLE
            val length = item.vm_id.length
            // Keeps the last four characters. For example, vm_id "A1234567" has length 8, so
            // substring(4, 8) gives "4567". Ids of four or fewer characters are shown whole.
            if (length > 4)
                machineCodeText.text = "机器尾号${item.vm_id.substring(length - 4, length)}"
            else
                machineCodeText.text = "机器尾号${item.vm_id}"
        } else {
            machineCodeText.visibility = View.GONE
        }
        //订单状态
        val statusText = holder.getView<TextView>(R.id.tv_item_orderDetail_status)
        // item_pay_state picks the label, and only 2002 looks further at product_state. An unknown
        // code at either level gives an empty label.
        statusText.text = when (item.item_pay_state) {
            2002 -> when (item.product_state) {
                3001 -> {
                    if (item.delivery_type == 2) {
                        "待取货"
                    } else {
                        "待接单"
                    }
                }
                3002 -> {
                    "已接单"
                }
                // For 3003 and 3004 the wording depends on whether vm_type is "8", the same check
                // that controls the make button below.
                3003 -> {
                    if (item.vm_type == "8") {
                        "制作成功"
                    } else {
                        "出货成功"
                    }
                }
                3004 -> {
                    if (item.vm_type == "8") {
                        "制作失败"
                    } else {
                        "出货失败"
                    }
                }
                3005 -> {
                    "已过期"
                }
                else -> {
                    ""
                }
            }
            2003 -> {
                "退款中"
            }
            2004 -> {
                "已退款"
            }
            2001 -> {
                "已取消"
            }
            else -> {
                ""
            }
        }
        //热饮订单才有制作按钮
        val makeButton = holder.getView<Button>(R.id.btn_item_orderDetail_make)
        // The button is visible only when vm_type is "8" and delivery_type is 2. Its colour and
        // click handler are set separately from its visibility.
        if (item.vm_type == "8") {
            if (item.delivery_type == 2) {
                makeButton.visibility = View.VISIBLE
            } else {
                makeButton.visibility = View.GONE
            }
            // The button is active only for 2002 together with 3001. Otherwise it turns gray and
            // its listener is cleared, so a recycled holder cannot fire for an earlier item.
            if (item.item_pay_state == 2002 && item.product_state == 3001) {
                makeButton.setBackgroundResource(R.drawable.shape_solid_orangeff8)
                makeButton.setOnClickListener {
                    makeCoffeeListener(item, holder.adapterPosition)
                }
            } else {
                makeButton.setBackgroundResource(R.drawable.shape_solid_gray)
                makeButton.setOnClickListener(null)
            }
        } else {
            makeButton.visibility = View.GONE
            makeButton.setOnClickListener(null)
        }
    }

    /**
     * 设置脚布局
     */
    private fun setOrderFooterView(holder: BaseViewHolder, item: OrderFooterBean) {
        //支付方式
        val payImg = holder.getView<ImageView>(R.id.img_item_orderFooter_pay)
        val payText = holder.getView<TextView>(R.id.tv_item_orderFooter_pay)
        // pay_channel "3" selects one icon and label, and any other value, null included, gets the
        // other pair.
        if (item.pay_channel == "3") {
            payImg.setBackgroundResource(R.drawable.ubox_pay)
            payText.text = "友宝钱包支付"
        } else {
            payImg.setBackgroundResource(R.drawable.icon_pay)
            payText.text = "支付宝支付"
        }

        //商品数量
        holder.getView<TextView>(R.id.tv_item_orderFooter_number).text = "共${item.total}件"
        //商品实付
        holder.getView<TextView>(R.id.tv_item_orderFooter_price).text = "实付：¥${item.payPrice}"
        //退款提示
        val afterSaleIntro = holder.getView<TextView>(R.id.tv_item_orderFooter_afterSale)
        //退款按钮
        val afterSaleButton = holder.getView<Button>(R.id.btn_item_orderFooter_afterSale)
        // The hint text shows only while isAfterSale is false. The button itself stays visible
        // either way.
        if (item.isAfterSale) {
            afterSaleIntro.visibility = View.GONE
        } else {
            afterSaleIntro.visibility = View.VISIBLE
        }
        //可以退款
        if (item.isAfterSale && item.pay_state != 1001) {
            afterSaleButton.setTextColor(ContextCompat.getColor(afterSaleButton.context, R.color.black_333))
            afterSaleButton.setOnClickListener {
                applyAfterSaleListener(item)
            }
        } else {
            //不可以退款
            afterSaleButton.setTextColor(ContextCompat.getColor(afterSaleButton.context, R.color.gray_bbb))
            afterSaleButton.setOnClickListener(null)
        }
    }


}
