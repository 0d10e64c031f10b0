/*
 * Settings screen bound to a UserModel. Logout calls userModel.loginOut, then clears the shared
 * preferences, unbinds the push account and signs off the analytics profile; unlike the password
 * screen, it starts no activity itself. The other handlers open the about screen, the user
 * agreement (WebViewActivity with "tag" = "UserAgreement"), the password change screen and the
 * waiter screen.
 */
package com.evvitro.ui.my

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.norvetra.log.L
import com.evvitro.AbstractBaseActivity
import com.evvitro.R
import com.evvitro.data.UserModel
import com.evvitro.data.waiter.WaiterActivity
import com.evvitro.databinding.ActivityUserSettingBinding
import com.evvitro.ui.WebViewActivity
import com.umeng.analytics.MobclickAgent
import com.minovio.ext.getSpf
import com.minovio.ext.jumpActivity
import com.minovio.ext.shortToast

/**
 * 用户设置
 */
class UserSettingActivity : AbstractBaseActivity() {
    /**
     * Created on first use, which is the binding.user assignment in onCreate. ViewModelProviders
     * keeps one instance per activity across configuration changes.
     */
    private val userModel: UserModel by lazy {
        ViewModelProviders.of(this).get(UserModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ActivityUserSettingBinding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_user_setting
        )
        binding.user = userModel
        // Needed so that LiveData used by layout expressions is observed and the views refresh.
        binding.lifecycleOwner = this


        //退出登录
        binding.loginOut.setOnClickListener {
            //直接退出登录
            userModel.loginOut()
            //删除本地存储的数据
            getSpf(this).clear()
            // Same unbind logic as in UpdatePwdActivity. A failure only logs and toasts, and the
            // rest of the logout still runs.
            unBindPushAccount()
            //删除MobClick账户
            MobclickAgent.onProfileSignOff()
        }

        //切换到服务员模式
        binding.checkoutWaiter.setOnClickListener { jumpActivity(this, WaiterActivity::class.java) }

    }

    /**
     * 关于我们
     */
    fun aboutUsActivity(view: View) {
        jumpActivity(this, AboutUsActivity2::class.java)
    }

    /**
     * 用户协议
     */
    fun toUserAgreement(view: View) {
        jumpActivity(this, WebViewActivity::class.java,"tag" to "UserAgreement")
    }

    /**
     * 修改密码
     */
    fun updatePwd(view: View) {
        jumpActivity(this, UpdatePwdActivity::class.java)
    }

    /**
     * 解绑推送账号
     */
    private fun unBindPushAccount() {
        PushServiceFactory.getCloudPushService().unbindAccount(object : CommonCallback {
            override fun onSuccess(response: String) { //解绑成功
                L.i("解绑推送账号成功$response")
            }

            override fun onFailed(errorCode: String, errorMessage: String) { //解绑失败
                L.i("解绑推送账号失败errorCode = " + errorCode + "errorMessage =" + errorMessage)
                shortToast(errorMessage)
            }
        })
    }
}
