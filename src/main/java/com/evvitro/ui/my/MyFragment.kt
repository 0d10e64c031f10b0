/*
 * Runs the "my" page: it shows the user's name, avatar, balance and Alipay link status, and it
 * opens orders, settings, customer service, a phone call or Alipay linking. onVCreated sets the
 * click handlers, and onResume calls resumeSyncUI, which refreshes every label from spf and the
 * server each time the page comes back. Alipay linking runs in this order: a binding check and a
 * dialog, then openAuthScheme, then openAuthCallback, then ybkUseBindAliUser. spf.isAssociatedUser
 * and the tv_associatedUser label are kept in step along this path. A phone call runs from a
 * dialog to a CALL_PHONE permission request and then to callPhone.
 */
package com.evvitro.ui.my

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.alipay.sdk.app.OpenAuthTask
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norvetra.log.L
import com.evvitro.R
import com.evvitro.data.Head
import com.evvitro.data.base.launchReq
import com.evvitro.net.Req
import com.evvitro.net.call
import com.evvitro.ui.WebViewActivity
import com.evvitro.ui.login.LoginActivity
import com.evvitro.ui.main.fragment.LazyLoadFragment
import com.evvitro.ui.order.OrderActivity
import com.evvitro.ui.order.fragment.OrderListFragment
import com.evvitro.util.Constant
import com.evvitro.util.GsonUtil
import com.evvitro.util.ext.goLogin
import com.minovio.ext.spf
import com.minovio.ext.goToAppInfoPage
import com.minovio.ext.jumpActivity
import com.minovio.ext.dialog.toast
import kotlinx.android.synthetic.main.activity_personal_draw.*
import kotlinx.coroutines.launch
import luyao.util.ktx.ext.permission.request
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 我的
 */
class MyFragment:LazyLoadFragment(){
    /**
     * Passed to goLogin by the order and link handlers when spf.isLogin is false.
     */
    val TAG = "MyFragment"

    /**
     * The synthetic view properties used below (rl_my_order, balance, tv_associatedUser and
     * others) resolve against this inflated activity_personal_draw layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_personal_draw, container, false)
    }

    /**
     * Each handler that needs an account checks spf.isLogin first and sends the user to login
     * instead of going on.
     */
    override fun onVCreated() {
        rl_my_order.setOnClickListener {
            if (!spf.isLogin) {
                activity!!.goLogin(TAG)
                return@setOnClickListener
            }
            // The order screen is started through the activity with OrderListFragment.RequestCode,
            // so its result goes to the activity's onActivityResult, not to this fragment.
            var intent = Intent();
            intent.putExtra("Type", "1");
            intent.setClass(context!!, OrderActivity::class.java);
            activity!!.startActivityForResult(intent, OrderListFragment.RequestCode);
        }

        rl_setup.setOnClickListener {
            jumpActivity<UserSettingActivity>()
        }

        tv_associatedUser.setOnClickListener {
            //关联用户
            if (!spf.isLogin) {
                activity!!.goLogin(TAG)
                return@setOnClickListener
            }

            // A logged-in user with no stored id gets a toast, and no request is sent.
            val userId = spf.userId
            if (userId.isNullOrEmpty()){
                toast("用户ID为空")
                return@setOnClickListener
            }

            showLoading()
            // Both replies lead to a dialog whose positive button runs openAuthScheme, so a linked
            // user can link again. A failed request only hides the loading view and marks the user
            // as unlinked.
            launchReq({ Req.apiRobot.checkBindAliUserId(mapOf("user_id" to spf.userId.toString())) }, {
                dissLoad()
                // The text "true" in any letter case counts as linked; any other reply counts as
                // not linked.
                if (it.data.toBoolean()) {
                    spf.isAssociatedUser = true
                    tv_associatedUser?.text="已关联"
                    MaterialDialog(activity!!).show {
                        positiveButton(R.string.go_guanlian) {
                            it.dismiss()
                            openAuthScheme()
                        }
                        negativeButton(R.string.cancel) { it.dismiss() }
                        message(null, "亲，您的账号已经关联支付宝，是否重新关联？")
                    }
                } else {
                    spf.isAssociatedUser = false
                    tv_associatedUser?.text="未关联"
                    MaterialDialog(activity!!).show {
                        positiveButton(R.string.go_guanlian) {
                            it.dismiss()
                            openAuthScheme()
                        }
                        negativeButton(R.string.cancel) { it.dismiss() }
                        title(null, "温馨提示")
                        message(null, "亲，关联乐享&支付宝会员，可以享受更多优惠哦~")
                    }
                }
            }, { dissLoad();spf.isAssociatedUser = false;tv_associatedUser?.text="未关联"})
        }

        rl_kefu.setOnClickListener {
            jumpActivity<WebViewActivity>("tag" to "CustomerService")
        }

        rl_my_phoneCustomerService.setOnClickListener {
            showPhoneCustomerServiceDialog()
        }
    }

    /**
     * Called by OpenAuthTask with the auth result. Nothing happens when the bundle is null. The
     * result is logged through bundleToString, which masks the code. Linking goes ahead whenever
     * an auth_code key is present, whatever resultCode says.
     */
    internal val openAuthCallback = OpenAuthTask.Callback { resultCode, resultMsg, bundle ->
        if (bundle != null) {
            val result = String.format(
                "结果码: %s\n" +
                        "结果信息: %s\n" +
                        "结果数据: %s",
                resultCode,
                resultMsg,
                bundleToString(bundle)
            )

            L.d("支付宝======", result)

            val authCode = bundle["auth_code"]
            if (authCode != null) {
                //关联支付宝用户
                ybkUseBindAliUser(authCode.toString())
            }
        }
    }



    /**
     * Reads the raw reply as a JSON object and maps its "head" object to Head with Gson. For
     * example, {"head":{"code":20001,...}} gives a Head whose code is 20001.
     */
    private fun parseServerCode(response: String): Head {
        try {
            val root = JSONObject(response)
            if (root.has("head")) {
                val head = root.getJSONObject("head")
                return GsonUtil.gson2Bean(head.toString(),Head::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The fallback code 0 lies outside the 20000..29999 range that resumeSyncUI treats as
        // success, so a missing "head" or a parse error takes neither branch.
        return Head("", "", 0, "",
            "", "", "", 0, 0)
    }

    /**
     * When logged in, it runs four independent updates: balance from the server, the display name,
     * the link status and the avatar. When logged out, it blanks the labels.
     */
    private fun resumeSyncUI() {
        val userId = spf.userId
        if (!userId.isNullOrEmpty()) {
            Req.apiUbox.getUserMoreInfo().enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // An error status brings its reply in errorBody.
                    val body = (response.body() ?: response.errorBody())!!.bytes().toString(charset = Charsets.UTF_8)
                    val head = parseServerCode(body)
                    val code = head.code
                    when {
                        // Both ends of the range count, so 20000 and 29999 show the balance and
                        // 30000 does not. The balance is shown with a ￥ prefix.
                        code in 20000..29999 -> {
                            if (head.balance != null) {
                                // The screen may have gone before the reply came.
                                view?.findViewById<TextView>(R.id.balance)?.text = "￥"+head.balance
                                balance?.isClickable =false
                            }
                        }
                        // The dialog cannot be cancelled, so leaving it is only possible by going
                        // to LoginActivity.startBackMain.
                        code == Constant.checkoutDevice -> {
                            //在其它设备登录，需要重新登录
                            MaterialDialog(activity!!).show {
                                cancelable(false)
                                positiveButton(R.string.go_login) {
                                    it.dismiss()
                                    LoginActivity.startBackMain(activity, "")
                                }
                                message(null, "您在其它设备上登录啦，请重新登录！")
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    L.d("getUserMoreInfo="+t.message)
                }
            })

            // The display name falls back from nickname to phone number to user id, taking the
            // first one that is not empty.
            val nickName = spf.nickName
            if (!nickName.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.personal_data).text = spf.nickName
            } else {
                val userPhoneNum = spf.userPhoneNum
                if (!userPhoneNum.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.personal_data).text = spf.userPhoneNum
                } else {
                    val userIdAgain = spf.userId
                    if (!userIdAgain.isNullOrEmpty()){
                        requireView().findViewById<TextView>(R.id.personal_data).text = spf.userId
                    }
                }
            }
            // This is the same binding check as the tv_associatedUser click, done silently with no
            // dialog. A failure marks the user as unlinked.
            launchReq({ Req.apiRobot.checkBindAliUserId(mapOf("user_id" to spf.userId.toString())) },
                {
                    if (it.data.toBoolean()) {
                        spf.isAssociatedUser = true
                        tv_associatedUser?.text="已关联"
                    }else{
                        spf.isAssociatedUser = false


                        tv_associatedUser?.text="未关联"
                    }
                },
                {
                    spf.isAssociatedUser = false
                    tv_associatedUser?.text="未关联"
                })

            // The placeholder and the error image are the same drawable, so a failed load looks
            // the same as one still loading.
            val headImgUrl = spf.headImgUrl
            if (!headImgUrl.isNullOrEmpty()) {
                val options = RequestOptions.circleCropTransform()
                Glide
                    .with(activity!!)
                    .load(spf.headImgUrl)
                    .apply(options)
                    .placeholder(com.evvitro.R.drawable.mine_header_background2x)
                    .error(com.evvitro.R.drawable.mine_header_background2x)
                    .into(
                        requireView().findViewById<ImageView>(com.evvitro.R.id.mine_header)
                    )
            }
        }else{
            // Logged out, the link label reads 未登录 and the name and balance are blanked. The
            // balance view is also made not clickable.
            view!!.findViewById<TextView>(com.evvitro.R.id.tv_associatedUser).text = "未登录"
            view!!.findViewById<TextView>(com.evvitro.R.id.personal_data).text = ""
            view!!.findViewById<TextView>(com.evvitro.R.id.balance).text = ""
            balance.isClickable =false
        }
    }

    /**
     * A grant leads straight to callPhone. A plain denial asks again by calling this method once
     * more. A rationale or never-ask-again answer shows a dialog that cannot be cancelled.
     */
    private fun requestPermission() {
        //申请拨打电话权限
        activity?.request(Manifest.permission.CALL_PHONE) {
            onGranted { callPhone() }
            //用户拒绝时再次请求权限
            onDenied {
                requestPermission()
            }
            onShowRationale { permiss ->
                MaterialDialog(context!!)
                    .cancelable(false)
                    .title(null, "温馨提示")
                    .message(null, "您拒绝了基本权限,这会影响正常服务,请点击确定按钮重新授权")
                    .positiveButton(null, "确定") {
                        it.dismiss()
                        permiss.tags
                        // retry() runs the same permission request again after the user confirms.
                        permiss.retry()
                    }
                    .show()
            }
            //用户选择了不再询问
            onNeverAskAgain {
                // Once the user has chosen never to be asked, no system prompt appears, so the
                // dialog sends the user to the app info page instead.
                MaterialDialog(context!!)
                    .cancelable(false)
                    .title(null, "温馨提示")
                    .message(null, "您设置了不再提示(拒绝权限),所以无法正常服务,请跳转至设置界面")
                    .positiveButton(null, "确定") {
                        it.dismiss()
                        context?.goToAppInfoPage()
                    }
                    .show()
            }
        }
    }

    //显示客服电话对话框
    private fun showPhoneCustomerServiceDialog() {
        // Only the positive button goes on to the permission request and the call. Cancel just
        // closes the dialog.
        MaterialDialog(context!!).show {
            title(null, "温馨提示")
            message(
                null,
                "亲，客服电话在线时间为：每周一到周五，早上9：30—12:00；" +
                    "下午14：00—19：00其余时间可在线留言，我们会尽快给您反馈。"
            )
            positiveButton(null, "确定") {
                it.dismiss()
                requestPermission()
            }
            negativeButton(null, "取消") {
                it.dismiss()
            }
        }
    }

    /**
     * 调系统拨打电话
     */
    private fun callPhone() {
        // ACTION_CALL dials at once, with no dialer confirmation, which is why it is reached only
        // from the CALL_PHONE onGranted branch.
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:" + "01234567890")
        this@MyFragment.startActivity(intent)
    }

    /**
     * 每次恢复时同步用户信息到界面
     */
    override fun onResume() {
        // Changes made on other screens, such as logging in or out, show up here because the sync
        // runs on every resume.
        super.onResume()
        resumeSyncUI()
    }

    /**
     * The "url" parameter carries the auth request. The result is delivered to openAuthCallback,
     * not returned here.
     */
    fun openAuthScheme() {
        val params: MutableMap<String, String> = HashMap()
        params["url"] =
            "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=YOUR_ALIPAY_APP_ID&scope=auth_user&state=init"
        (OpenAuthTask(activity)).execute(
            "__alipaysdkdemo__",
            OpenAuthTask.BizType.AccountAuth,
            params,
            openAuthCallback,
            false
        )
    }

    /**
     * 关联支付宝用户
     */
    private fun ybkUseBindAliUser(authCode:String) {
        // Sends the user id and the auth code to the server. Success shows a toast, sets
        // spf.isAssociatedUser and changes the label. A server error shows a toast with
        // code--errMsg. A thrown exception shows its message, if it has one.
        launch {
            try {
                Req.apiRobot.ybkUseBindAliUser(
                        mapOf(
                            "user_id" to spf.userId.toString(),
                            "authCode" to authCode
                        )
                    ).call(
                    {
                        toast("关联成功~")
                        spf.isAssociatedUser = true
                        tv_associatedUser.text="已关联"
                    },
                    {
                        toast("${it.code}--${it.errMsg}")
                    }
                )
            } catch (e: Exception) {
                e.message?.let { toast(it) }
            }
        }
    }

    /**
     * Writes one key=>value line per key, with the value of auth_code replaced by ***. For
     * example, a bundle {a=1} gives "a=>1\n". A null bundle gives "null", and the line order
     * follows keySet.
     */
    private fun bundleToString(bundle: Bundle?): String {
        if (bundle == null) {
            return "null"
        }
        val sb = StringBuilder()
        for (key in bundle.keySet()) {
            //授权码不写入日志
            sb.append(key).append("=>").append(if (key == "auth_code") "***" else bundle[key]).append("\n")
        }
        return sb.toString()
    }

    /**
     * Left empty, because the page's work happens in onVCreated and onResume.
     */
    override fun onFragmentFirstVisible() {}
}
