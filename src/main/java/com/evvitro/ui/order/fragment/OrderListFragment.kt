/*
 * Shows the current user's orders as a paged list, with the mode picked by the "TYPE" argument:
 * "1" and "2" load orders through two different requests into OrderListAdapter, and "4" loads
 * refund items into RefundOrderAdapter. onResume always reloads page 1, and RefreshLoadListener
 * asks for later pages through requestData. Each response either replaces the rows (page 1) or
 * appends to them. Each order is flattened into a header row, one row per pay item and a footer
 * row. orderItems keeps each order by trade number so a header tap can open its detail screen.
 */
package com.evvitro.ui.order.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.Nullable
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.evvitro.BaseFragment
import com.evvitro.R
import com.evvitro.data.base.BaseYBKData
import com.evvitro.data.base.launchRequest
import com.evvitro.data.order.OrderBean
import com.evvitro.data.order.OrderItemBean
import com.evvitro.data.order.OrderRequest
import com.evvitro.data.order.PayItem
import com.evvitro.data.order.SelfPickUpRequest
import com.evvitro.data.waiter.MakeCoffeeRequest
import com.evvitro.net.Req
import com.evvitro.ui.order.AfterSaleApplyActivity
import com.evvitro.ui.order.OrderDetailActivity
import com.evvitro.ui.order.RefreshLoadListener
import com.evvitro.ui.order.adapter.OrderListAdapter
import com.evvitro.ui.order.adapter.RefundOrderAdapter
import com.evvitro.ui.order.model.OrderFooterBean
import com.evvitro.ui.order.model.OrderHeaderBean
import com.minovio.ext.isOlderThanThreeDays
import com.minovio.ext.jumpActivity
import com.minovio.ext.shortToast
import com.minovio.ext.spf
import kotlinx.android.synthetic.main.fragment_order_list.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * 订单列表
 */
class OrderListFragment : BaseFragment() {

    /**
     * Stays empty unless the argument is given; any value other than "1", "2" or "4" sets no
     * adapter and makes requestData send nothing.
     */
    private var type = ""

    /**
     * Holds the current page number, which the response and error callbacks reset or step back; it
     * is assigned in onVCreated and must be set before any response arrives.
     */
    private lateinit var listener: RefreshLoadListener

    /**
     * Used for both type "1" and type "2".
     */
    internal val orderAdapter by lazy { OrderListAdapter() }

    private val refundOrderAdapter by lazy { RefundOrderAdapter(R.layout.item_order_after_sale) }

    /** The orders shown, by trade number, for the detail screen a header row opens. */
    private val orderItems = HashMap<String, OrderItemBean>()

    /**
     * Parses each order's updated_at; text in another format makes parse throw, which stops
     * building the rows for that response.
     */
    private val sdf by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA) }

    companion object {
        private const val TYPE = "TYPE"
        /**
         * Puts the type into the fragment arguments, so it is read again in onCreate when the
         * fragment is recreated.
         */
        fun newInstance(type: String): OrderListFragment {
            val fragment = OrderListFragment()
            val args = Bundle()
            args.putString(TYPE, type)
            fragment.arguments = args
            return fragment
        }

        const val RequestCode = 10
        /**
         * Set on the host activity when the empty-state button is tapped, just before it finishes.
         */
        const val ResultCode = 11
    }

    override fun onCreate(@Nullable savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val typeArg = it.getString(TYPE)
            // A missing or empty argument keeps the default type.
            if (!typeArg.isNullOrEmpty()) {
                type = typeArg
            }
        }
    }

    @Nullable
    override fun onCreateView(
        inflater: LayoutInflater,
        @Nullable container: ViewGroup?,
        @Nullable savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_list, container, false)
    }

    override fun onVCreated() {
        requireView().findViewById<RecyclerView>(R.id.rv_orderList).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<Button>(R.id.btn_orderList_emptyData).setOnClickListener {
            activity!!.setResult(ResultCode)
            activity!!.finish()
        }
        setView()
        // Looks up the full order stored by getOrderListData under the row's orderNo; if no order
        // was stored under that number, null is passed as the extra.
        orderAdapter.orderDetailListener = {
            context?.jumpActivity(OrderDetailActivity::class.java, OrderDetailActivity.Data to orderItems[it.orderNo])
        }
        listener = object : RefreshLoadListener(
            requireView().findViewById(R.id.refresh_orderList),
            requireView().findViewById(R.id.rv_orderList), true
        ) {
            // Later pages come from here; page 1 is requested by onResume.
            override fun onLoadMore(page: Int) {
                requestData(page)
            }
        }
    }

    private fun setView() {
        // Types "1" and "2" wire the same adapter and callbacks. Type "4" uses the refund adapter,
        // and its item taps do nothing.
        when (type) {
            "1" -> {
                requireView().findViewById<RecyclerView>(R.id.rv_orderList).adapter =
                    orderAdapter
                orderAdapter.makeCoffeeListener = { item, position ->
                    makeCoffee(item, position)
                }
                // The after-sale screen gets the order's trade number and its pay items.
                orderAdapter.applyAfterSaleListener = {
                    val bundle = Bundle()
                    bundle.putString("TradeNo", it.out_trade_no)
                    bundle.putParcelableArrayList("Data", it.pay_items)
                    context?.jumpActivity(AfterSaleApplyActivity::class.java, bundle)
                }
            }
            "2" -> {
                requireView().findViewById<RecyclerView>(R.id.rv_orderList).adapter =
                    orderAdapter
                orderAdapter.makeCoffeeListener = { item, position ->
                    makeCoffee(item, position)
                }
                orderAdapter.applyAfterSaleListener = {
                    val bundle = Bundle()
                    bundle.putString("TradeNo", it.out_trade_no)
                    bundle.putParcelableArrayList("Data", it.pay_items)
                    context?.jumpActivity(AfterSaleApplyActivity::class.java, bundle)
                }
            }
            "4" -> {
                requireView().findViewById<RecyclerView>(R.id.rv_orderList).adapter =
                    refundOrderAdapter
                refundOrderAdapter.itemListener = {

                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads from page 1 each time the fragment resumes, for example when the user returns
        // from the detail or after-sale screen, so changed states show up.
        requestData(1)
    }

    /**
     * Every type asks for 20 rows per page. Type "1" adds a fixed list of codes and type "2" adds
     * the value "2" to its request.
     */
    fun requestData(page: Int) {
        when (type) {
            "1" -> {
                launchRequest({
                    Req.apiRobot.getMyOrders(
                        OrderRequest(
                            spf.userId!!,
                            page,
                            20,
                            arrayOf(1001, 1002, 1003, 1004, 1005)
                        )
                    )
                }, { orderList(it, page) }, {
                    // Errors stop the refresh spinner and give back a later page's number, so the
                    // next load-more asks for it again. Rows already loaded are kept.
                    context?.shortToast(it)
                    refresh_orderList.isRefreshing = false
                    if (page > 1) listener.page--
                })
            }
            "2" -> {
                launchRequest({
                    Req.apiRobot.selfPickUp(
                        SelfPickUpRequest(
                            spf.userId!!,
                            page, 20, "2"
                        )
                    )
                }, { orderList(it, page) }, {
                    context?.shortToast(it)
                    refresh_orderList.isRefreshing = false
                    if (page > 1) listener.page--
                })
            }
            "4" -> {
                launchRequest({
                    Req.apiRobot.getMyRefundOrders(OrderRequest(spf.userId!!, page, 20))
                }, { refundOrderList(it, page) }, {
                    context?.shortToast(it)
                    refresh_orderList.isRefreshing = false
                    if (page > 1) listener.page--
                })
            }
        }
    }


    private fun orderList(orderBean: BaseYBKData<OrderBean>, page: Int) {
        // Page 1 also resets the listener's page, so a pull-to-refresh starts paging over.
        if (page == 1) {//新加载 需先将原来数据清空
            listener.page = 1
            orderAdapter.data.clear()
            orderAdapter.notifyDataSetChanged()
            refresh_orderList.isRefreshing = false
        }

        // An empty later page gives back its number, so the next load-more asks for it again. For
        // example, if page 3 comes back empty, page drops to 2 and the next scroll requests 3
        // again.
        if (orderBean.data.data.isNullOrEmpty()) {
            if (page == 1) {
                requireView().findViewById<Group>(R.id.group_orderList_emptyData).visibility = View.VISIBLE
                rv_orderList.visibility = View.GONE
                context?.shortToast("暂无数据")
            } else {
                listener.page--
                context?.shortToast("没有更多数据")
            }
        } else {
            requireView().findViewById<Group>(R.id.group_orderList_emptyData).visibility = View.GONE
            rv_orderList.visibility = View.VISIBLE
            orderAdapter.addData(getOrderListData(orderBean.data.data))
        }
    }

    /**
     * Rows of three kinds share one list. An order with two pay items gives four rows: header,
     * item, item, footer.
     */
    private fun getOrderListData(data: List<OrderItemBean>): ArrayList<Any> {
        val orders = ArrayList<Any>()

        data.forEach { outer ->
            orderItems[outer.out_trade_no] = outer
            val header = OrderHeaderBean(
                outer.room_num, outer.delivery_type,
                outer.out_trade_no, outer.created_at
            )
            orders.add(header)

            // isShowVmId is true only when an item's vm_id differs from the item before it, so a
            // run of equal ids shows the id once. For example, ids A, A, B give true, false, true.
            var previousVmId: String? = ""
            var canDrawBack = false
            outer.pay_items.forEach { item ->
                item.isShowVmId = previousVmId != item.vm_id
                previousVmId = item.vm_id
                // Copies order fields onto each item, because makeCoffee and the adapter callbacks
                // get only the item.
                item.delivery_type = outer.delivery_type
                item.out_trade_no = outer.out_trade_no
                // isRemind becomes true if at least one item has both of these state codes.
                if (item.item_pay_state == 2002 && item.product_state == 3001) {
                    canDrawBack = true
                }

                orders.add(item)
            }

            val isOlderThanThreeDays = sdf.parse(outer.updated_at).isOlderThanThreeDays()

            // The footer's isAfterSale is true only when updated_at is within the last three
            // days. Its isRemind flag takes the item-state result from the loop above.
            val footer = OrderFooterBean(
                outer.pay_items.size.toString(),
                outer.bill_pay_amount, outer.out_trade_no,
                outer.pay_items, isAfterSale = !isOlderThanThreeDays, isRemind = canDrawBack,
                pay_state = outer.pay_state, pay_channel = outer.pay_channel
            )
            orders.add(footer)
        }
        return orders
    }

    /**
     * Uses the same paging and empty-state rules as orderList, but adds the refund items directly,
     * with no header or footer rows.
     */
    private fun refundOrderList(
        refundOrderBean: BaseYBKData<List<PayItem>>,
        page: Int
    ) {
        if (page == 1) {//新加载 需先将原来数据清空
            listener.page = 1
            refundOrderAdapter.data.clear()
            refundOrderAdapter.notifyDataSetChanged()
            refresh_orderList.isRefreshing = false
        }

        if (refundOrderBean.data.isNullOrEmpty()) {
            if (page == 1) {
                context?.shortToast("暂无数据")
                requireView().findViewById<Group>(R.id.group_orderList_emptyData).visibility = View.VISIBLE
                rv_orderList.visibility = View.GONE
            } else {
                listener.page--
                context?.shortToast("没有更多数据")
            }
        } else {
            requireView().findViewById<Group>(R.id.group_orderList_emptyData).visibility = View.GONE
            rv_orderList.visibility = View.VISIBLE
            refundOrderAdapter.addData(refundOrderBean.data)
        }
    }

    /**
     * Sends the request only after the user confirms in the dialog. No error callback is given, so
     * a failed request leaves the row unchanged.
     */
    private fun makeCoffee(data: PayItem, position: Int) {
        val dialog = MaterialDialog(context!!)
        dialog.title(text = "温馨提示")
        dialog.message(text = "亲，确定要制作咖啡吗？")
        dialog.positiveButton(text = "确定制作") {
            it.dismiss()
            launchRequest({
                // Relies on out_trade_no having been copied onto the item in getOrderListData; if
                // it is null, this throws.
                Req.apiRobot.makeYoucoffee(MakeCoffeeRequest(data.id.toString(), data.out_trade_no!!))
            }, {
                dialog.context?.shortToast("制作成功")
                data.product_state = 3002// 已制作
                // position is the row index the adapter passed in, so only that row is redrawn
                // with the new state.
                orderAdapter.notifyItemChanged(position)
            })
        }
        dialog.negativeButton(text = "我再想想") { it.dismiss() }
        dialog.show()
    }

}
