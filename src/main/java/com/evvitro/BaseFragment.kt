/*
 * Gives fragments a shared base: a main-thread coroutine scope that is cancelled in onDestroy, a
 * required onVCreated hook that runs after each view creation, and helpers for a reusable loading
 * dialog and a confirm dialog, both built on the host activity.
 */
package com.evvitro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Fragment基类
 */
abstract class BaseFragment() : Fragment(), CoroutineScope by MainScope() {

    var loadingDialog: MaterialDialog? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //屏蔽一下点击事件，以免穿透
        view.isClickable = true
        // This is called after the view is marked clickable, so subclass setup sees the finished
        // view.
        onVCreated()
    }

    abstract fun onVCreated()

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    /**
     *  显示loading对话框
     */
    fun showLoading() {
        if (loadingDialog == null) {
            // The fragment must be attached here; activity!! throws when there is no host.
            loadingDialog = MaterialDialog(activity!!)
                .cancelOnTouchOutside(false)
            loadingDialog?.setContentView(R.layout.loading_layout)
        }
        // Showing is skipped while the dialog is already visible.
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
     * 返回一个带有title和message的materialDialog [MaterialDialog]
     */
    fun createDialog(title: String? = "温馨提示",message:String=""): MaterialDialog {
        return MaterialDialog(activity!!)
            .apply { if (title != null) title(text = title) }
            .message(text = message)
            .positiveButton(text = "确定")
            .negativeButton(text = "取消")
    }

}
