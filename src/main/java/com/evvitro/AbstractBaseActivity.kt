/*
 * Gives activities a shared base: a main-thread coroutine scope that is cancelled in onDestroy,
 * analytics pause and resume reporting, a status bar that is tinted whenever a layout resource is
 * set, and helpers for a loading dialog, a confirm dialog and short toasts. The first showLoading
 * call builds the loading dialog and stores it in loadingDialog, later calls reuse it, and
 * dissLoad only dismisses it.
 */
package com.evvitro

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.evvitro.util.widget.UBarView
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 *  描述：Activity抽象类
 */
abstract class AbstractBaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    var loadingDialog: MaterialDialog? = null

    private var uBarView: UBarView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // This runs after super, so each layout-resource set resets the status bar to the default
        // white; a subclass that wants another colour must call setStatusColor after
        // setContentView.
        setStatusColor()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    private fun initUbar() {
        // If the layout has no ubar_view, uBarView stays null and no return listener is attached.
        uBarView = findViewById(R.id.ubar_view)
        uBarView?.setImgReturnOnClickListener {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        // This cancels every coroutine launched in this scope before teardown, so none resume
        // against a destroyed activity.
        cancel()
        super.onDestroy()
    }

    /**
     *  显示loading对话框
     */
    fun showLoading(text: String = "加载中...") {
        if (loadingDialog == null) {
            loadingDialog = MaterialDialog(this)
                .cancelOnTouchOutside(false)
            loadingDialog?.setContentView(R.layout.loading_layout)
        }
        // The text is set on every call, so a reused dialog shows the latest message.
        loadingDialog?.findViewById<TextView>(R.id.tv_loading)?.text = text
        // Showing is skipped while the dialog is already visible, so repeated calls do not show it
        // twice.
        if (!loadingDialog!!.isShowing)
            loadingDialog?.show()
    }

    /**
     * 隐藏loading对话框
     */
    fun dissLoad() {
        loadingDialog?.dismiss()
    }

    /**
     *  状态栏颜色
     */
    fun setStatusColor(@ColorRes color: Int = R.color.white_fff) {
        // Below API 23 the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Plain assignment replaces any other system UI visibility flags with only the
            // light-status-bar flag.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            this.window.statusBarColor = ContextCompat.getColor(this, color)
        }
    }

    /**
     * 返回一个带有title和message的materialDialog [MaterialDialog]
     */
    fun createDialog(title: String = "温馨提示", message: String = ""): MaterialDialog {
        return MaterialDialog(this)
            .title(text = title)
            .message(text = message)
            .positiveButton(text = "确定")
            .negativeButton(text = "取消")
    }

    /**
     *
     * @param text message
     */
    fun toastJava(text: CharSequence) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

}
