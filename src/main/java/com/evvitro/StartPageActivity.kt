/*
 * Launch screen that asks for coarse location and external storage read and write permissions
 * before the app continues. requestPermission drives the whole flow. On grant, it waits 1200 ms,
 * then opens MainActivity and closes itself. On a plain denial, it asks again. For the rationale
 * and never-ask-again cases, it shows a dialog that must be confirmed: one retries the request,
 * the other opens the app's system settings page and closes this screen.
 */
package com.evvitro

import android.Manifest
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.norvetra.log.L
import com.minovio.ext.goToAppInfoPage
import com.minovio.ext.jumpActivity
import luyao.util.ktx.ext.permission.request

class StartPageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestPermission()
    }

    fun requestPermission() {
        request(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        {
            onGranted {
                // The 1200 ms delay keeps this screen shown briefly. finish() then drops it, so
                // Back from MainActivity does not return here.
                Handler().postDelayed({
                    jumpActivity(MainActivity::class.java)
                    finish()
                }, 1200)
            }
            onDenied {
                // A plain denial restarts the same request right away.
                requestPermission()
            }
            onShowRationale { permiss ->
                //权限已被拒绝，app应给出基本的提醒。
                MaterialDialog(this@StartPageActivity)
                    .cancelable(false)
                    .title(text = "温馨提示")
                    .message(text = "您拒绝了基本权限,这会影响正常服务,请点击确定按钮重新授权")
                    .positiveButton(text = "确定") {
                        it.dismiss()
                        permiss.tags
                        // retry() asks the system again for the permissions covered by this
                        // rationale callback.
                        permiss.retry()
                    }
                    .show()
            }
            onNeverAskAgain {
                L.d("权限===onNeverAskAgain")
                //权限被禁止，但是不再询问，这时需要给出提醒，并引导到系统授权页面。
                MaterialDialog(this@StartPageActivity)
                    .cancelable(false)
                    .title(text = "温馨提示")
                    .message(text = "您设置了不再提示(拒绝权限),所以无法正常服务,请跳转至设置界面")
                    .positiveButton(text = "确定") {
                        it.dismiss()
                        // From here the user can grant the permissions by hand. Nothing in this
                        // screen checks them again afterwards.
                        this@StartPageActivity.goToAppInfoPage()
                        finish()
                    }
                    .show()
            }
        }
    }
}
