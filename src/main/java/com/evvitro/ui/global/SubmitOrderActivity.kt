/*
 * Drives the order confirmation screen: it shows the user's balance, lets the user pick delivery
 * or self pickup and a pay channel, and turns the checked cart items into a signed order request.
 * submitOrder is the entry point. For delivery it first rechecks the store state, for self pickup
 * it needs an account link made through the Alipay auth flow, and both paths end in createOrder.
 * An Alipay order string from the server goes to payByAli, whose blocking SDK call runs on a
 * worker thread and posts its result back to mHandler. setPayResultView then clears paid items
 * from the shared cart and shows the outcome, while delivery_type, pay_channel, room_num and
 * receive_phone are the shared state that createOrder reads.
 */
package com.evvitro.ui.global

import com.evvitro.ui.global.ybkUseBindAliUser as ybkUseBindAliUserTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.alipay.sdk.app.OpenAuthTask
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.GsonUtils
import com.norvetra.log.L
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.evvitro.AbstractBaseActivity
import com.evvitro.App
import com.evvitro.R
import com.evvitro.data.Head
import com.evvitro.data.ProductBean
import com.evvitro.data.base.BaseUBKData
import com.evvitro.data.base.launchReq
import com.evvitro.data.order.request.CreateAliOrderBeanReq
import com.evvitro.data.order.request.ProductBeanReq
import com.evvitro.net.Req
import com.evvitro.util.GsonUtil
import com.evvitro.util.UCache
import com.evvitro.util.UShopCarData
import com.evvitro.util.UboxTools
import com.evvitro.util.alibaba.AuthResult
import com.evvitro.util.alibaba.PayResult
import com.evvitro.util.ext.goLogin
import com.evvitro.util.widget.PayResultView
import com.minovio.ext.getSpf
import com.minovio.ext.isNetworkAvailable
import com.minovio.ext.setTextColorId
import com.minovio.ext.dialog.toast
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.math.BigDecimal
import java.util.HashMap

class SubmitOrderActivity : AbstractBaseActivity() {


    /**
     * Must be assigned before setPayResultView runs, since reading an uninitialized lateinit
     * property throws.
     */
    lateinit var payResultView: PayResultView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_order)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Alipay is the default channel, so pay_channel is "1" until the user taps the other
        // option.
        setPayChannelView(true)

        launch {
            initOrderPage()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(RefreshListener(this))

        // Fetches the account info only to show the balance, and the request runs in parallel with
        // initOrderPage.
        Req.apiUbox.getUserMoreInfo().enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // An error status brings its reply in errorBody.
                val byteStr = (response.body() ?: response.errorBody())!!.bytes()
                val headStrJson = String(byteStr)

                // A reply without a "head" object, or one that fails to parse, yields a Head with
                // code 0, which falls into the else branch below.
                val head = parseServerCode(headStrJson)
                when (head.code) {
                    in 20000..29999 -> {
                        head.balance?.let {
                            val uboxBalance = findViewById<TextView>(R.id.uboxBalance)
                            uboxBalance.text = "余额：￥$it"
                        }
                    }
                    else -> {
                        toast(this@SubmitOrderActivity, head.message)
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                toast(this@SubmitOrderActivity, "" + t.message)
            }
        })


    }

    /**
     * Formats a bundle for logging as one "key=>value" line per key, or the literal "null" when
     * there is no bundle.
     */
    private fun bundleToString(bundle: Bundle?): String {
        if (bundle == null) {
            return "null"
        }
        val sb = StringBuilder()
        for (key in bundle.keySet()) {
            sb.append(key).append("=>").append(bundle.get(key)).append("\n")
        }
        return sb.toString()
    }

    /**
     * Gson maps only the "head" sub-object into Head, and any JSON error is logged and replaced by
     * the fallback Head below.
     */
    private fun parseServerCode(response: String): Head {
        try {
            val obj = JSONObject(response)
            if (obj.has("head")) {
                val jsonObject = obj.getJSONObject("head")
                return GsonUtil.gson2Bean(jsonObject.toString(), Head::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Head("", "", 0, "", "", "", "", 0, 0)
    }


    var pay_channel = "1" //[1支付宝, 3优币]

    /**
     * Receives the result of the OpenAuthTask started in openAuthScheme. A null bundle is ignored,
     * and the account is bound only when the bundle carries an auth_code.
     */
    internal val openAuthCallback: OpenAuthTask.Callback = object : OpenAuthTask.Callback {
        override fun onResult(resultCode: Int, memo: String?, bundle: Bundle?) {
            if (bundle != null) {
                val res: String = java.lang.String.format(
                    "结果码: %s\n结果信息: %s\n结果数据: %s",
                    resultCode, memo, bundleToString(bundle)
                )
                L.d("支付宝======", res)
                bundle.get("auth_code")?.let {
                    ybkUseBindAliUser(it.toString())
                }

            }
        }
    }

    /**
     * Maps the store-state reply to a BaseUBKData whose data is the state string only on success.
     * Either code or rcode equal to 200 counts as success. Otherwise data stays null, the message
     * is taken from msg, then rmsg, then a fixed fallback, and storeState and the delivery mode
     * are left unchanged.
     */
    suspend fun checkStoreStates() {
        showLoading()
        val data: BaseUBKData<String?> = if (!isNetworkAvailable()) {
            val data = BaseUBKData<String?>(-100, msg = "网络异常，请检查网络配置哦！")
            toast(this@SubmitOrderActivity, data.msg)
            BaseUBKData(-100, msg = "网络异常，请检查网络配置哦！")
        }else {
            try {
                val res = Req.apiRobot.checkStoreState("${getSpf(this@SubmitOrderActivity).storeId}")
                if (res.code == 200) {
                    BaseUBKData<String?>(200, res.data)
                } else if (res.rcode == 200) {
                    BaseUBKData<String?>(200, res.data)
                } else {
                    val msg: String = if (!res.msg.isNullOrEmpty())
                        res.msg!!
                    else if (!res.rmsg.isNullOrEmpty())
                        res.rmsg!!
                    else "未知异常"
                    BaseUBKData<String?>(200, msg = msg)
                }
            } catch (e: Exception) {
                BaseUBKData<String?>(0, msg = "未知异常")
            }
        }

        // The state is saved before it is compared, so storeState holds the last state the server
        // reported. For example, "2" matches business and selects delivery, while any other value
        // switches to self pickup and shows a toast.
        data.data?.let {
            getSpf(this@SubmitOrderActivity).storeState= it
            if (it == business) {
                setDelivery(1)
            } else {
                setDelivery(2)
                toast(this@SubmitOrderActivity, "亲,机器人正在休息,建议您选择自取哦~")
            }
        }
        dissLoad()
    }


    /**
     * Items of the current order, and only entries with isChecked set are sent to the server by
     * createOrder.
     */
    var pListShopCar: MutableList<ProductBean> = mutableListOf()

    /**
     * Built with the no-argument Handler constructor on the thread that creates the activity, so
     * results posted from the payment thread are handled back on that thread, where touching views
     * is allowed.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // payV2 returns a Map of result fields, which PayResult reads for the status
                    // compared below.
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    val resultInfo = payResult.result// 同步返回需要验证的信息
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        setPayResultView(true)
                    } else {
                        setPayResultView(false)
                    }
                }
                SDK_AUTH_FLAG -> {
                    val authResult = AuthResult(msg.obj as Map<String, String>, true)
                    val resultStatus = authResult.resultStatus

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000")
                        && TextUtils.equals(authResult.resultCode, "200")
                    ) {
                        getSpf(this@SubmitOrderActivity).isAssociatedUser=(true)
                        toast(this@SubmitOrderActivity, "授权成功")
                    } else {
                        getSpf(this@SubmitOrderActivity).isAssociatedUser=(false)
                        toast(this@SubmitOrderActivity, "授权失败")
                    }
                }
            }
        }
    }
    /**
     * realPrice becomes bill_amount and totalPrice becomes the total field of the request in
     * createOrder.
     */
    var realPrice = BigDecimal("0")
    var totalPrice = BigDecimal("0")
    var discountPrice = BigDecimal("0")

    /**
     * On success every checked item is reset and removed through the iterator, which avoids a
     * concurrent-modification error. On failure the cart is left as it was. The cart is cached in
     * both cases.
     */
    private fun setPayResultView(isPaySuccess: Boolean) {
        val iterator = UShopCarData.shopCartList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (isPaySuccess && next.isChecked) {
                next.isChecked = false
                next.setShopCount(0)
                iterator.remove()
            }
        }
        //缓存购物车数据
        UCache.newInstance(App.getApp()).cacheShopCarList(UShopCarData.shopCartList)

        findViewById<TextView>(R.id.tv_wait_count).visibility = View.GONE
        if (isPaySuccess) {
            toast(this, "支付成功")
        } else {
            toast(this, "支付失败")
        }

        // Old children are removed first, so repeated results never stack more than one result
        // view in the container.
        findViewById<LinearLayout>(R.id.pay_result_root).apply {
            visibility = View.VISIBLE
            isEnabled = true
            removeAllViews()
            addView(payResultView.setPayResult(isPaySuccess).getView())
        }


    }

    /**
     * Store state value meaning open. checkStoreStates and submitOrder compare the server reply
     * with it to allow delivery.
     */
    val business = "2"  //营业中
    var isAliPay = true

    /**
     * The checks run in order: login, then userId, then a stored address, and each failure stops
     * with a toast or the login screen. Delivery and self pickup then fill room_num and
     * receive_phone from different sources before calling createOrder.
     */
    fun submitOrder(view: View) {
        if (!getSpf(this@SubmitOrderActivity).isLogin) {
            this@SubmitOrderActivity.goLogin("SubmitOrderActivity")
            return
        }else
        if (getSpf(this@SubmitOrderActivity).userId.isNullOrEmpty()){
            toast(this,"用户ID为空")
            return
        }
        if ("${getSpf(this).userAddress}".isEmpty()){
            toast(this,"用户地址为空")
            return
        }


        when (delivery_type) {
            1 -> {
                showLoading()
                launch {
                    // The store state is fetched again at submit time, so a store that closed
                    // after the page loaded is caught here. The mapping of the reply matches
                    // checkStoreStates.
                    val data: BaseUBKData<String?> = if (!isNetworkAvailable()) {
                        val data = BaseUBKData<String?>(-100, msg = "网络异常，请检查网络配置哦！")
                        dissLoad()
                        toast(this@SubmitOrderActivity, data.msg)
                        return@launch
                    }else {
                        try {
                            val res = Req.apiRobot.checkStoreState("${getSpf(this@SubmitOrderActivity).storeId}")
                            if (res.code == 200) {
                                BaseUBKData<String?>(200, res.data)
                            } else if (res.rcode == 200) {
                                BaseUBKData<String?>(200, res.data)
                            } else {
                                val msg: String = if (!res.msg.isNullOrEmpty())
                                    res.msg!!
                                else if (!res.rmsg.isNullOrEmpty())
                                    res.rmsg!!
                                else "未知异常"
                                BaseUBKData<String?>(200, msg = msg)
                            }
                        } catch (e: Exception) {
                            BaseUBKData<String?>(0, msg = "未知异常")
                        }
                    }
                    val receivingAddress =
                        this@SubmitOrderActivity.findViewById<EditText>(R.id.edit_receiving_address).text.toString()
                    val phoneNumber =
                        findViewById<EditText>(R.id.tv_phone_number).text.toString()
                    dissLoad()
                    // A failed state check leaves data null, so its message is shown and no order
                    // is made.
                    if (data.data == null) toast(this@SubmitOrderActivity, data.msg)
                    data.data?.let {
                        getSpf(this@SubmitOrderActivity).storeState = it
                        if (it == business) {
                            if (receivingAddress.trim().isEmpty()) {
                                toast(this@SubmitOrderActivity, "收货地址不能为空")
                                return@launch
                            } else if (phoneNumber.trim().isEmpty()) {
                                toast(this@SubmitOrderActivity, "电话号码不能为空")
                                return@launch
                            }else if (phoneNumber.length<10){
                                toast(this@SubmitOrderActivity, "电话号码有误")
                                return@launch
                            }
                            room_num =
                                findViewById<EditText>(R.id.edit_receiving_address).text.toString()
                            receive_phone =
                                findViewById<EditText>(R.id.tv_phone_number).text.toString()
                            createOrder()
                        } else {
                            setDelivery(2)
                            toast(this@SubmitOrderActivity, "亲,机器人正在休息,建议您选择自取哦~")
                        }
                    }

                }
            }
            else -> {
                // Self pickup needs a linked Alipay account. Without one the auth dialog opens and
                // no order is created this time.
                if (!getSpf(this@SubmitOrderActivity).isAssociatedUser) {
                    showAuthDlg()
                } else {
                    room_num =  "${getSpf(this).userAddress}"
                    receive_phone = "${getSpf(this).userPhoneNum}"
                    createOrder()
                }
            }
        }
    }


    /**
     * Stores the mode first, then swaps the views. Mode 1 shows the editable receiving address and
     * phone row and loads the queue count. Any other value hides them and shows the saved user
     * address, read-only.
     */
    fun setDelivery(deliveryType: Int) {
        this.delivery_type = deliveryType
        when (deliveryType) {
            1 -> {
                findViewById<EditText>(R.id.edit_selftaking_address).visibility = View.GONE
                findViewById<EditText>(R.id.edit_receiving_address).apply {
                    visibility = View.VISIBLE
                    isEnabled = true
                }
                findViewById<CheckedTextView>(R.id.tv_delivery).isChecked = true
                findViewById<CheckedTextView>(R.id.tv_self_taking).isChecked = false

                findViewById<TextView>(R.id.tv_delivery).setTextColorId(R.color.white_fff)
                findViewById<TextView>(R.id.tv_self_taking).setTextColorId(R.color.gray_8e8)

                findViewById<LinearLayout>(R.id.view_phone_root).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_self_taking_desc).visibility = View.GONE
                launch {
                    getBillNum()
                }
            }
            else -> {
                findViewById<TextView>(R.id.tv_wait_count).visibility = View.GONE
                findViewById<EditText>(R.id.edit_receiving_address).visibility = View.GONE
                findViewById<EditText>(R.id.edit_selftaking_address).apply {
                    isEnabled = false
                    setText(getSpf(this@SubmitOrderActivity).userAddress)
                    visibility = View.VISIBLE
                }

                findViewById<CheckedTextView>(R.id.tv_delivery).isChecked = false
                findViewById<CheckedTextView>(R.id.tv_self_taking).isChecked = true

                findViewById<TextView>(R.id.tv_self_taking).setTextColorId(R.color.white_fff)
                findViewById<TextView>(R.id.tv_delivery).setTextColorId(R.color.gray_8e8)

                findViewById<LinearLayout>(R.id.view_phone_root).visibility = View.GONE
                findViewById<TextView>(R.id.tv_self_taking_desc).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only the two pay option roots change the channel, and taps on any other view are ignored.
     */
    fun setPayChannel(view: View) {
        when (view.id) {
            R.id.p_check_root -> {
                setPayChannelView(true)
            }
            R.id.p_check_root_ubox -> {
                setPayChannelView(false)
            }
        }


    }

    /**
     * Both icons are reset before one is checked, so exactly one shows as selected. pay_channel
     * becomes "1" for Alipay or "3" for the other channel.
     */
    private fun setPayChannelView(isAliPay: Boolean) {
        findViewById<ImageView>(R.id.check_ubox).setImageResource(R.drawable.ico_uncheck)
        findViewById<ImageView>(R.id.check_ali).setImageResource(R.drawable.ico_uncheck)

        if (isAliPay) {
            pay_channel = "1"
            findViewById<ImageView>(R.id.check_ali).setImageResource(R.drawable.ico_check)
        } else {
            pay_channel = "3"
            findViewById<ImageView>(R.id.check_ubox).setImageResource(R.drawable.ico_check)
        }
    }

    /**
     * Builds one ProductBeanReq per checked item. The image is the first picMap entry or "", and
     * the price is discountPrice when it is non-empty, else retailPrice.
     */
    private fun createOrder() {
        showLoading()

        val goodinfo: MutableList<ProductBeanReq> = mutableListOf()
        pListShopCar.forEach {
            if (it.isChecked) {

                val url = if (it.picMap != null && it.picMap.size > 0)
                    it.picMap[0]
                else ""
                val price = if (it.discountPrice.isNullOrEmpty())
                    it.retailPrice
                else it.discountPrice
                goodinfo.add(
                    ProductBeanReq(
                        it.vm_id,
                        it.vmTypeId,
                        "${it.productId}",
                        it.shortName,
                        it.shopCount.toString(),
                        url,
                        it.retailPrice,
                        price
                    )
                )
            }
        }
        L.json("这是商品集====$goodinfo")
        bill_amount = realPrice.toString()
        // item_count counts every entry of pListShopCar, whether checked or not.
        item_count = pListShopCar.size.toString()
        // The timestamp is in whole seconds, and it is signed together with the stored private key
        // so the request carries request_time and request_sig.
        val request_time = "${System.currentTimeMillis() / 1000}"
        val request_sig =
            UboxTools.getStrSignValue2(request_time, "${getSpf(this).privateKey}")
        val req = CreateAliOrderBeanReq(
            "${getSpf(this).userId}",
            pay_channel,
            bill_amount,
            item_count,
            room_num,
            receive_phone,
            delivery_type.toString(),
            totalPrice.toString(),
            goodinfo,
            request_time,
            request_sig
        )

        // The request lambda sends the order. On success with channel "1", the returned data is
        // passed to payByAli as the Alipay order string; any other channel shows success at once.
        // The next handler shows the failure view plus a dialog with errMsg, and the last one only
        // toasts errMsg.
        launchReq(
            {
                val body = GsonUtils.toJson(req)
                    .toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())
                createOrderCall(req)
            },
            {
                dissLoad()

                if (pay_channel == "1") {
                    payByAli(it.data)
                } else
                    setPayResultView(true)
            },
            {
                dissLoad()
                setPayResultView(false)
                MaterialDialog(this).message(text = it.errMsg)
                    .positiveButton(text = "确定", click = {
                    }).show()
            }, {
                dissLoad()
                toast(this, it.errMsg)
            })
    }

    /**
     * payV2 blocks until the Alipay flow finishes, so it runs on a new thread. Its result comes
     * back only through mHandler with SDK_PAY_FLAG.
     */
    private fun payByAli(authInfo: String) {
        val aliRunnable =
            Runnable {
                // 构造PayTask 对象
                val alipay = PayTask(this@SubmitOrderActivity)
                // 调用支付接口，获取支付结果
                val result = alipay.payV2(authInfo, true)
                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = result
                mHandler.sendMessage(msg)
            }
        // 在子线程中发起支付
        val aliThread = Thread(aliRunnable)
        aliThread.start()
    }

    var receive_phone = " " // 用户手机号
    var room_num = "" // 房间编号
    var item_count = "" //商品
    var bill_amount = "" //金额

    /**
     * Mode 1 is merchant delivery and 2 is self pickup, as the submitOrder branches and
     * setDelivery expect.
     */
    var delivery_type = 1 //1商家配送，2自取

    fun delivery(view: View) {
        showLoading()
        launch {
            loadDelivery()
        }
    }

    /**
     * The server decides if the user has a linked Alipay account. Only a data string equal to
     * "true", ignoring case, counts as linked, and a null becomes "null", which reads as false.
     * Linked users switch to self pickup, others get the auth dialog. A failed request clears the
     * flag without any dialog.
     */
    fun selfTaking(view: View) {

        showLoading()

        launchReq(
            {
                Req.apiRobot.checkBindAliUserId(mapOf("user_id" to "${getSpf(this@SubmitOrderActivity).userId}"))
            }, {
                dissLoad()
                if("${it.data}".toBoolean()){
                    getSpf(this@SubmitOrderActivity).isAssociatedUser=(true)
                    setDelivery(2)
                }else{
                    getSpf(this@SubmitOrderActivity).isAssociatedUser=(false)
                    showAuthDlg()
                }
            }, {
                dissLoad()
                getSpf(this@SubmitOrderActivity).isAssociatedUser=(false)
            }
        )
    }

    /**
     * The positive button dismisses the dialog before the auth task starts, so it does not stay
     * behind the Alipay screen.
     */
    private fun showAuthDlg() {
        MaterialDialog(this).title(text = "温馨提示")
            .message(text = "亲，关联友宝&支付宝会员，可以享受更多优惠哦~")
            .positiveButton(R.string.go_guanlian, click = {
                it.dismiss()
                openAuthScheme()
            })
            .negativeButton(R.string.cancel, click = DismissAuthDialogAction)
            .show()
    }

    /**
     * Starts the Alipay account auth with the given URL, and the outcome is delivered to
     * openAuthCallback.
     */
    fun openAuthScheme() {
        val urlMap: MutableMap<String, String> =
            HashMap()
        urlMap["url"] =
            "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=YOUR_ALIPAY_APP_ID&scope=auth_user&state=init"
        val task = OpenAuthTask(this@SubmitOrderActivity)
        task.execute(
            "__alipaysdkdemo__", OpenAuthTask.BizType.AccountAuth,
            urlMap, openAuthCallback, true
        )
    }

    /**
     * Runs the imported ybkUseBindAliUserTask in a coroutine, so the auth callback does not wait
     * for the bind request.
     */
    private fun ybkUseBindAliUser(authCode: String) {
        launch {
            ybkUseBindAliUserTask(authCode)
        }
    }

    /**
     * Shows the queue message only when more than five delivery orders are waiting. For example,
     * "6" shows it and "5" hides it. An empty or null count leaves the view as it was, and a
     * failed request hides it.
     */
    suspend fun getBillNum() {

        launchReq(
            {
                Req.apiRobot.getDeliveryBillsNum(
                    "${getSpf(this@SubmitOrderActivity).storeId}",
                    "${getSpf(this@SubmitOrderActivity).userId}"
                )
            }, {
                val countStr = it.data
                if (!countStr.isNullOrEmpty()) {
                    val count = countStr.toInt()
                    if (count > 5) {
                        findViewById<TextView>(R.id.tv_wait_count).apply {
                            visibility = View.VISIBLE
                            text = "亲，您的前面还有${count}单待受理~"
                        }
                    } else {
                        findViewById<TextView>(R.id.tv_wait_count).visibility = View.GONE
                    }
                }
            }, {
                findViewById<TextView>(R.id.tv_wait_count).visibility = View.GONE
            })
    }

    /**
     * Message codes that tell mHandler which kind of Alipay result msg.obj holds.
     */
    private val SDK_PAY_FLAG = 1
    private val SDK_AUTH_FLAG = 2

}
