/*
 * Binds a mixed list of order headers (WaiterIcebox) and goods rows (GoodsInfo) to two
 * RecyclerView row layouts, choosing the layout from each entry's runtime type. Callers fill data
 * through setData or addData, and both redraw the whole list. onBindViewHolder then sends each
 * position to the header binder or the goods binder. Only the last goods row of an order shows the
 * order total and a pickup button, and tapping that button passes the row's GoodsInfo to
 * pickUpListener.
 */
package com.evvitro.ui.waiter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.evvitro.R
import com.evvitro.data.waiter.GoodsInfo
import com.evvitro.data.waiter.WaiterIcebox

class WHLIceboxAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * View type ids returned by getItemViewType and compared again in onCreateViewHolder and
     * onBindViewHolder.
     */
    private val iceboxHead = 1
    private val icebox = 2

    /**
     * Called with the tapped row's goods when its pickup button is active; the default does
     * nothing.
     */
    var pickUpListener: (GoodsInfo) -> Unit = {}

    /**
     * Each entry is expected to be a WaiterIcebox or a GoodsInfo; any other type falls into the
     * goods branch and fails its cast there.
     */
    val data = arrayListOf<Any>()

    /**
     * Replaces all entries, while addData appends; both refresh every row rather than just the
     * changed range.
     */
    fun setData(data: List<Any>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun addData(data: List<Any>) {
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == iceboxHead) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_waiter_home_list_icebox_head, parent, false)
            return BaseViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_waiter_home_list_icebox, parent, false)
        return BaseViewHolder(view)
    }

    override fun getItemCount() = data.size

    override fun getItemViewType(position: Int): Int {
        return if (data[position] is WaiterIcebox) iceboxHead else icebox
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (getItemViewType(position) == iceboxHead) {
            setIceboxHeadView(holder)
        } else {
            setIceboxView(holder)
        }
    }

    private fun setIceboxHeadView(holder: BaseViewHolder) {
        val item = data[holder.adapterPosition] as WaiterIcebox
        val roomNum = if (item.roomNum.isNullOrEmpty()) "" else item.roomNum
        holder.getView<TextView>(R.id.tv_item_whlIceboxHead_roomNumber).text = "房间号：$roomNum"
        holder.getView<TextView>(R.id.tv_item_whlIceboxHead_phoneNumber).text = "手机号：${item.phoneNum}"
        holder.getView<TextView>(R.id.tv_item_whlIceboxHead_time).text = item.createTime
        holder.getView<TextView>(R.id.tv_item_whlCoffeeHead_orderNumber).text = item.outTradeNo
        // Maps the trade status to a label: paid and awaiting-pickup both show as awaiting pickup,
        // closed shows as completed, timed out shows as expired, and any other status leaves the
        // label blank.
        val status = when (item.tradeStatus) {
            "PAY_FINISH", "STEAD_PICK" -> "待取货"
            "PAY_CLOSED" -> "已完成"
            "STEAD_TIMEOUT" -> "已过期"
            else -> ""
        }
        holder.getView<TextView>(R.id.tv_item_whlIceboxHead_status).text = status
    }

    private fun setIceboxView(holder: BaseViewHolder) {
        val item = data[holder.adapterPosition] as GoodsInfo
        val bottomGroup = holder.getView<Group>(R.id.group_item_whlCoffee_bottom)
        val iBtnPickup = holder.getView<Button>(R.id.btn_item_whlIcebox)
        holder.getView<TextView>(R.id.tv_item_whlIcebox_number).text = "x" + item.goodsCount
        // Only the row flagged isLast shows the bottom group with the order total and the pickup
        // button; every other row hides it.
        if (!item.isLast) {
            bottomGroup.visibility = View.GONE
        } else {
            bottomGroup.visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tv_item_whlCoffee_allNumber).text =
                "共计${item.allSize}件商品"
            // Only PAY_FINISH gets the orange button and a click listener, so an order in
            // STEAD_PICK reads as awaiting pickup in its header but gets a gray button with no
            // listener.
            if (item.tradeStatus == "PAY_FINISH") {
                iBtnPickup.setBackgroundResource(R.drawable.shape_solid_orangeff8)
                iBtnPickup.setOnClickListener {
                    pickUpListener(item)
                }
            } else {
                iBtnPickup.setBackgroundResource(R.drawable.shape_solid_gray)
                // a recycled view may still hold the listener of another item
                iBtnPickup.setOnClickListener(null)
            }
        }
        // Shows the last four characters of vmId, so "VM001234" gives "1234"; a vmId shorter than
        // four characters makes substring throw.
        holder.getView<TextView>(R.id.tv_item_whlIcebox_machineCode).text =
            item.vmId.substring(item.vmId.length - 4, item.vmId.length)
        holder.getView<TextView>(R.id.tv_item_whlIcebox_name).text = item.goodsName
        holder.getView<TextView>(R.id.tv_item_whlIcebox_price).text = "¥" + item.goodsPrice
    }
}
