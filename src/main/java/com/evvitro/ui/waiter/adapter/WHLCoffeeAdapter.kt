/*
 * Shows one flat list that mixes order headers and coffee item rows in a single RecyclerView.
 * getItemViewType picks the layout from the runtime class of each data entry, and onBindViewHolder
 * hands the entry to a bind method that casts it to the matching type. Callers fill the list with
 * setData or addData and respond to the make button through makeCoffeeListener.
 */
package com.evvitro.ui.waiter.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.evvitro.R
import com.evvitro.data.waiter.PayItemsInYouka
import com.evvitro.data.waiter.WaiterCoffeeItem

class WHLCoffeeAdapter:RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * Called with the bound item when its make button is tapped; by default it does nothing.
     */
    var makeCoffeeListener:(PayItemsInYouka)->Unit = {}

    private val coffeeHead = 1
    private val coffee = 2

    /**
     * Holds headers and items interleaved in display order; an entry's type is decided only by the
     * check in getItemViewType.
     */
    val data: ArrayList<Any> = arrayListOf()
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
        return if(viewType == coffeeHead){
            BaseViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_waiter_home_list_coffee_head, parent, false)
            )
        }else{
            BaseViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_waiter_home_list_coffee, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * A WaiterCoffeeItem is a header; any other entry is treated as an item and later cast to
     * PayItemsInYouka.
     */
    override fun getItemViewType(position: Int): Int {
        return if(data[position] is WaiterCoffeeItem){
            coffeeHead
        }else{
            coffee
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if(getItemViewType(position) == coffeeHead){
            setCoffeeHeadView(holder)
        }else{
            setCoffeeView(holder)
        }
    }

    private fun setCoffeeHeadView(holder: BaseViewHolder){
        val item = data[holder.adapterPosition] as WaiterCoffeeItem
        holder.getView<TextView>(R.id.tv_item_whlCoffeeHead_roomNumber).text = "房间号："+item.room_num
        holder.getView<TextView>(R.id.tv_item_whlCoffeeHead_phoneNumber).text = "手机号："+item.receive_phone
        holder.getView<TextView>(R.id.tv_item_whlCoffeeHead_time).text = item.created_at
        holder.getView<TextView>(R.id.tv_item_whlCoffeeHead_orderNumber).text = item.out_trade_no
    }

    private fun setCoffeeView(holder: BaseViewHolder){
        val item = data[holder.adapterPosition] as PayItemsInYouka
        val codeTxt = item.vm_id
        // Keeps the last four characters of vm_id, so "VM00123456" gives "3456"; vm_id must have
        // at least four characters.
        val machineCode = codeTxt.substring(codeTxt.length-4,codeTxt.length)
        holder.getView<TextView>(R.id.tv_item_whlCoffee_machineCode).text = machineCode
        holder.getView<TextView>(R.id.tv_item_whlCoffee_name).text = item.product_name
        holder.getView<TextView>(R.id.tv_item_whlCoffee_price).text = "¥"+item.product_price

        val btnMake = holder.getView<Button>(R.id.btn_item_whlCoffee_make)
        // Only state 3001 gets the orange button with a click handler. Every other state gets the
        // gray button with its handler cleared, which also removes a listener left on a recycled
        // view.
        if(item.product_state == 3001){
            btnMake.setBackgroundResource(R.drawable.shape_solid_orangeff8)
            btnMake.setOnClickListener {
                makeCoffeeListener.invoke(item)
            }
        }else{
            btnMake.setBackgroundResource(R.drawable.shape_solid_gray)
            btnMake.setOnClickListener(null)
        }
    }
}
