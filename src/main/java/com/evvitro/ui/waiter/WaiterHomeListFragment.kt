/*
 * Shows one of two paged waiter lists, chosen by the type string passed through newInstance: type
 * "1" shows icebox orders and type "2" shows coffee orders. Each server page is flattened into one
 * mixed list, with each order followed by its items, and fed to the matching adapter. Page 0 is
 * reloaded on every resume and after each successful item action, and load-more pages come from
 * the RefreshLoadListener. The icebox list first requires the user to be linked to Alipay, checked
 * through checkBindAliPay, with linking done through the dialog, OAuth and bind request chain.
 */
package com.evvitro.ui.waiter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.alipay.sdk.app.OpenAuthTask
import com.norvetra.log.L
import com.evvitro.BaseFragment
import com.evvitro.R
import com.evvitro.data.base.BaseYBKData
import com.evvitro.data.base.launchRequest
import com.evvitro.data.waiter.GoodsInfo
import com.evvitro.data.waiter.MakeCoffeeRequest
import com.evvitro.data.waiter.PayItemsInYouka
import com.evvitro.data.waiter.WaiterCoffee
import com.evvitro.data.waiter.WaiterIcebox
import com.evvitro.data.waiter.WaiterListRequest
import com.evvitro.data.waiter.WaiterPickUpRequest
import com.evvitro.net.Req
import com.evvitro.ui.order.RefreshLoadListener
import com.evvitro.ui.waiter.adapter.WHLCoffeeAdapter
import com.evvitro.ui.waiter.adapter.WHLIceboxAdapter
import com.minovio.ext.getSpf
import com.minovio.ext.shortToast
import com.minovio.ext.dialog.toast

class WaiterHomeListFragment : BaseFragment() {

    /**
     * Stays empty when the argument is missing or empty, and then setView and requestData match
     * neither branch, so the list stays blank.
     */
    private var type: String = ""
    /**
     * Kept only in memory for this fragment instance, so a new instance checks the binding again
     * on its first icebox load.
     */
    private var isWaiterBindAliPay = false
    private lateinit var listener: RefreshLoadListener

    /**
     * Lazy, so only the adapter that matches type is ever built.
     */
    private val iceBoxAdapter:WHLIceboxAdapter by lazy {
        WHLIceboxAdapter()
    }
    private val coffeeAdapter:WHLCoffeeAdapter by lazy {
        WHLCoffeeAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The empty check makes an empty argument behave the same as a missing one and keeps
            // the default.
            if (!it.getString(TYPE).isNullOrEmpty()){
                type = it.getString(TYPE)!!
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_waiter_home_list, container, false)
    }

    override fun onVCreated() {
        // The layout manager is set before the adapter is attached, and the load-more listener is
        // created after both are set.
        requireView().findViewById<RecyclerView>(R.id.rv_wHomeList).layoutManager=LinearLayoutManager(context)
        setView()

        val layout= requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_wHomeList)
        val view = requireView().findViewById<RecyclerView>(R.id.rv_wHomeList)
        listener=object : RefreshLoadListener(layout,view){
            override fun onLoadMore(page: Int) {
                // Forwards whatever page number the listener tracks; refreshes instead go through
                // requestData(0).
                requestData(page)
            }
        }
    }


    // init
    private fun setView() {
        // Each adapter's item-action callback is wired to this fragment's request methods, pickUp
        // for icebox rows and makeCoffee for coffee rows.
        when(type){
            "1"->{
                requireView().findViewById<RecyclerView>(R.id.rv_wHomeList).adapter = iceBoxAdapter
                iceBoxAdapter.pickUpListener = ::pickUp
            }
            "2"->{
                requireView().findViewById<RecyclerView>(R.id.rv_wHomeList).adapter = coffeeAdapter
                coffeeAdapter.makeCoffeeListener = ::makeCoffee
            }
            else->{}
        }
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen always reloads from the first page.
        requestData(0)
    }


    fun requestData(page:Int){
        // Shared failure path for both list types: show the message and stop the pull-to-refresh
        // spinner so it does not spin forever.
        val error:(String)->Unit={
            context?.shortToast(it)
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_wHomeList).isRefreshing=false
        }
        when(type){
            "1"->{
                // While unbound, the requested page is not fetched; checkBindAliPay instead calls
                // requestData(0) on success or starts the linking dialog.
                if (!isWaiterBindAliPay){
                    checkBindAliPay()
                }else{
                    launchRequest ({
                        // Pages are sent as strings with a fixed size of 20 items.
                        Req.apiBean.queryCoupon(
                            WaiterListRequest(
                                getSpf().userId!!,
                                page.toString(),
                                20
                            )
                        )
                    },{
                        setIceboxData(it,page)
                    },error)
                }

            }
            "2"->{
                launchRequest ({
                    Req.apiBean.getYoukaOrderList(
                        WaiterListRequest(
                            getSpf().userId!!,
                            page.toString(),
                            20
                        )
                    )
                },{
                    setCoffeeData(it,page)
                },error)
            }
            else->{}
        }
    }

    // icebox data 填充适配器
    private fun setIceboxData(data: BaseYBKData<MutableList<WaiterIcebox>>,page: Int) {
        val dataList = mutableListOf<Any>()
        data.data.forEach {
            dataList.add(it)
            // The last item of each order carries the row count, the trade status and the isLast
            // flag, so the adapter can draw the order footer on that row.
            it.goodsInfos.last().isLast = true
            it.goodsInfos.last().allSize = it.goodsInfos.size
            it.goodsInfos.last().tradeStatus = it.tradeStatus
            // Each item gets its parent order's trade number copied in, which pickUp later sends;
            // for example, orders with 2 and 3 items give a flat list of 2 + 2 + 3 = 7 entries.
            it.goodsInfos.forEach { goodsInfo ->
                goodsInfo.outTradeNo = it.outTradeNo
                dataList.add(goodsInfo)
            }
        }
        // Page 0 replaces the list rather than appending to it and also ends the refresh spinner.
        if (page==0){
            iceBoxAdapter.data.clear()
            iceBoxAdapter.notifyDataSetChanged()
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_wHomeList).isRefreshing=false
        }

        if (dataList.isEmpty()){
            if (page==0){
                requireView().findViewById<RecyclerView>(R.id.rv_wHomeList).visibility=View.GONE
                requireView().findViewById<Group>(R.id.group_wHomeList_emptyData).visibility=View.VISIBLE
                context?.shortToast("暂无数据")
            }else{
                // An empty later page moves the listener's page counter back by one, so that page
                // is not counted as loaded.
                listener.page = listener.page - 1
                context?.shortToast("没有更多数据")
            }
        }else{
            requireView().findViewById<RecyclerView>(R.id.rv_wHomeList).visibility=View.VISIBLE
            requireView().findViewById<Group>(R.id.group_wHomeList_emptyData).visibility=View.GONE
            // Only non-empty pages are appended, and the empty-state group is hidden each time.
            iceBoxAdapter.addData(dataList)
        }
    }
    // coffee data 填充适配器
    private fun setCoffeeData(data: BaseYBKData<WaiterCoffee>,page: Int) {
        val dataList = mutableListOf<Any>()
        // The coffee response nests its order list one level deeper than the icebox response.
        data.data.data.forEach {
            dataList.add(it)
            it.pay_items_in_youka.forEach { payItem ->
                payItem.out_trade_no = it.out_trade_no
                dataList.add(payItem)
            }
        }
        if (page==0){
            coffeeAdapter.data.clear()
            coffeeAdapter.notifyDataSetChanged()
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_wHomeList).isRefreshing=false
        }

        if (dataList.isEmpty()){
            if (page==0){
                requireView().findViewById<RecyclerView>(R.id.rv_wHomeList).visibility=View.GONE
                requireView().findViewById<Group>(R.id.group_wHomeList_emptyData).visibility=View.VISIBLE
                context?.shortToast("暂无数据")
            }else{
                listener.page = listener.page - 1
                context?.shortToast("没有更多数据")
            }
        }else{
            requireView().findViewById<RecyclerView>(R.id.rv_wHomeList).visibility=View.VISIBLE
            requireView().findViewById<Group>(R.id.group_wHomeList_emptyData).visibility=View.GONE
            coffeeAdapter.addData(dataList)
        }
    }

    // 代取货
    private fun pickUp(data: GoodsInfo) {
        launchRequest({
            Req.apiBean.steadCoupon(WaiterPickUpRequest(
                data.outTradeNo, getSpf().userId!!))
        },{
            context?.shortToast("取货成功")
            // On success the list is reloaded from page 0 so the picked-up item shows its new
            // state; there is no failure handler, so launchRequest's default handling applies.
            requestData(0)
        })
    }

    //制作咖啡
    private fun makeCoffee(data: PayItemsInYouka) {
        MaterialDialog(context!!).show {
            title(text = "温馨提示")
            message(text = "亲，确定要制作咖啡吗？")
            // The request is sent only after the user confirms in the dialog; the negative button
            // just closes it.
            positiveButton(text = "确定制作") {dialog->
                dialog.dismiss()
                launchRequest({
                    Req.apiBean.makeYoucoffee(
                        MakeCoffeeRequest(data.id.toString(), data.out_trade_no)
                    )
                },{
                    this.context?.shortToast("制作成功")
                    requestData(0)
                })
            }
            negativeButton(text = "我再想想") {dialog->
                dialog.dismiss()
            }
        }
    }

    // 先校验是否 《关联支付宝会员》
    private fun checkBindAliPay() {
        launchRequest({
            Req.apiRobot.checkBindAliUserId(mapOf(Pair("user_id",getSpf().userId.toString())))
        },{
            // The server's answer is compared as the literal string "true"; any other value,
            // including null, counts as unbound.
            if (it.data=="true"){
                isWaiterBindAliPay = true
                // Once bound, the first page is loaded regardless of which page the triggering
                // call asked for.
                requestData(0)
            }else{
                isWaiterBindAliPay = false
                bindAliPay()
            }
        })
    }


    // 关联 支付宝会员
    private fun bindAliPay() {
        MaterialDialog(context!!).show {
            title(text = "温馨提示")
            message(text = "亲，关联支付宝会员才可以代取货！")
            positiveButton(text = "去关联") {dialog->
                dialog.dismiss()
                authAlipay()
            }
            negativeButton(text = "取消") {dialog->
                dialog.dismiss()
            }
        }
    }

    private fun authAlipay() {
        val map = HashMap<String, String>()
        // The OAuth URL is handed to OpenAuthTask in the map under the key "url".
        map["url"] = "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=YOUR_ALIPAY_APP_ID&scope=auth_user&state=init";
        // 支付宝授权，回调中取 auth_code 进行绑定
        OpenAuthTask(activity).execute(
            "__alipaysdkdemo__", OpenAuthTask.BizType.AccountAuth, map,
            { resultCode, memo, bundle ->
                if (bundle != null) {
                    L.d("支付宝======", String.format("结果码: %s\n结果信息: %s", resultCode, memo))
                    val authCode = bundle["auth_code"]

                    // Binding is attempted only when the callback returns a bundle that holds an
                    // auth_code; otherwise the flow just ends after logging.
                    if (authCode!=null){
                        bindAliUser(authCode.toString())
                    }
                }
            }, false
        )
    }

    private fun bindAliUser(authCode:String) {
        launchRequest({
            Req.apiRobot.ybkUseBindAliUser(mapOf(
                Pair("user_id",getSpf().userId.toString()),
                Pair("authCode",authCode)
            ))
        },{
            // Sets the flag without reloading the list, so icebox data appears on the next
            // requestData call, for example on resume.
            isWaiterBindAliPay = true
            toast("关联成功")
        })
    }


    companion object {
        private const val TYPE ="TYPE"

        /**
         * The type is passed through the arguments bundle rather than a constructor, so onCreate
         * reads it back from there.
         */
        fun newInstance(type :String): WaiterHomeListFragment {
            return WaiterHomeListFragment().apply {
                arguments = Bundle().apply {
                    putString(TYPE,type)
                }
            }
        }


    }
}
