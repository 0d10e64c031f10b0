/*
 * Shows the about screen. After the layout is set, the version label gets a fixed text and tapping
 * the website label opens WebViewActivity with the extra "tag" = "AboutUs". showVersion toasts
 * AppConfig.Bugly_VERSION.
 */
package com.evvitro.ui.my

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.evvitro.AbstractBaseActivity
import com.evvitro.AppConfig
import com.evvitro.R
import com.evvitro.ui.WebViewActivity
import com.minovio.ext.jumpActivity
import com.minovio.ext.dialog.toast

/**
 * 关于我们
 */
class AboutUsActivity2 : AbstractBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        initView()
    }

    private fun initView() {
        //版本号
        val versiontv = findViewById<TextView>(R.id.tv_aboutUs_version)
        // The version is a literal, not read from package info, so it changes only when it is
        // edited here.
        versiontv.text = "示例 Android v1.1.3.1"

        //链接到官网
        val websiteTv = findViewById<TextView>(R.id.tv_aboutUs_web)
        websiteTv.setOnClickListener {
            jumpActivity(this, WebViewActivity::class.java, "tag" to "AboutUs")
        }
    }

    /**
     * 点击版本号显示Bugly版本号
     */
    fun showVersion(view: View) {
        toast(AppConfig.Bugly_VERSION)
    }
}
