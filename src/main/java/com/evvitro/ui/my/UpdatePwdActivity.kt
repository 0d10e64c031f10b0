/*
 * Changes the signed-in user's password. submitUpdatePwd reads both fields, lets isValid reject
 * bad input, hashes both passwords with Sign.getUserPasswordMD5 and sends them with changepasswd.
 * The asynchronous reply is turned into a Head by parseServerCode. A code in the success range
 * clears the shared preferences, unbinds the push account, restarts at LoginActivity and signs off
 * the analytics profile, in that order. Any other code, or a network failure, only toasts a
 * message.
 */
package com.evvitro.ui.my

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.norvetra.log.L
import com.evvitro.AbstractBaseActivity
import com.evvitro.R
import com.evvitro.data.Head
import com.evvitro.databinding.ActivityUpdatePwdBinding
import com.evvitro.net.Req
import com.evvitro.ui.login.LoginActivity
import com.evvitro.util.GsonUtil
import com.evvitro.util.Sign
import com.umeng.analytics.MobclickAgent
import com.minovio.ext.getSpf
import com.minovio.ext.shortToast
import com.minovio.ext.dialog.toast
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdatePwdActivity : AbstractBaseActivity() {

  lateinit var binding: ActivityUpdatePwdBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = DataBindingUtil.setContentView(this, R.layout.activity_update_pwd)
  }

  fun submitUpdatePwd(view: View) {
    val oldPwd = binding.oldPassword.text.toString()
    val newPwd = binding.newPassword.text.toString()
    if (isValid(oldPwd, newPwd)) {
      val oldPwdMd5 = Sign.getUserPasswordMD5(oldPwd)
      val newPwdMd5 = Sign.getUserPasswordMD5(newPwd)
      // Only the MD5 forms are sent. The request is queued, and this screen stays open until one
      // of the callbacks runs.
      Req.apiUbox.changepasswd(oldPwdMd5, newPwdMd5).enqueue(object : Callback<ResponseBody?> {
        override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
          // The body is read fully into a String; an error status brings its reply in errorBody.
          val result = String((response.body() ?: response.errorBody())!!.bytes())
          val head = parseServerCode(result)
          val theCode = head.code
          // Success is 20000 through 29999. For example, 20000 and 29999 pass, while 30000 and the
          // fallback code 0 go to the else branch.
          if (theCode >= 20000 && theCode < 30000) {  //正常返回
            toast("密码修改成功")
            //删除本地存储的数据
            getSpf(this@UpdatePwdActivity).clear()
            unBindPushAccount()
            //跳转到登录页面
            Intent(this@UpdatePwdActivity, LoginActivity::class.java).also {
              // NEW_TASK together with CLEAR_TASK empties the task, so LoginActivity becomes its
              // root and Back cannot return to this screen.
              it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
              it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }.let {
              startActivity(it)
            }
            //删除MobClick账户
            MobclickAgent.onProfileSignOff()
          } else {
            toast("" + head.message)
          }
        }

        override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
          // t.message may be null, and the concatenation then shows the text "null".
          toast("" + t.message)
        }
      })
    }
  }

  /**
   * 解绑推送账号
   */
  private fun unBindPushAccount() {
    // Runs asynchronously. Its outcome is only logged, with a toast added on failure, and it does
    // not stop the rest of the logout steps.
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

  /**
   * Checks run in order, and the first failure toasts and returns false. For example, old "abc"
   * with new "12345" passes the first two checks and fails the length check. The old password is
   * only checked for being non-empty.
   */
  private fun isValid(oldPwd: String, newPwd: String): Boolean {
    if (oldPwd.isEmpty()) {
      toast("请填写旧密码~")
      return false
    }
    if (newPwd.isEmpty()) {
      toast("请填写新密码~")
      return false
    }
    if (newPwd.length < 6) {
      toast("新密码至少6位~")
      return false
    }
    return true
  }

  private fun parseServerCode(response: String): Head {
    try {
      val jsonObject = JSONObject(response)
      if (jsonObject.has("head")) {
        val headObj = jsonObject.getJSONObject("head")
        // If gson2Bean returns null, !! throws, and the catch below turns that into the fallback
        // Head.
        return GsonUtil.gson2Bean(headObj.toString(), Head::class.java)!!
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // Fallback when the body is not JSON or has no "head" object. Its code 0 is outside the
    // success range checked above.
    return Head("", "", 0, "", "", "", "", 0, 0)
  }
}
