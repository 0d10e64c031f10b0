/*
 * Shows one web page chosen by the "tag" extra. The same string picks the toolbar title and is
 * appended to AppConfig.WEB_HOST, so tag AboutUs with a backend set loads <backend>/web/AboutUs. A
 * missing or unknown tag gives an empty title and the bare host URL.
 */
package com.evvitro.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evvitro.AbstractBaseActivity
import com.evvitro.AppConfig
import com.evvitro.R
import com.evvitro.util.widget.UBarView

/**
 * 网页：按 extra "tag"（CustomerService、AboutUs、UserAgreement）打开对应页面
 */
class WebViewActivity : AbstractBaseActivity() {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val tag = intent.getStringExtra("tag").orEmpty()
        findViewById<UBarView>(R.id.ubar_web).apply {
            setTitle(
                when (tag) {
                    "CustomerService" -> "在线客服"
                    "AboutUs" -> "关于我们"
                    "UserAgreement" -> "用户协议"
                    else -> ""
                }
            )
            // The toolbar arrow goes through onBackPressed, so it also steps back through the page
            // history before closing.
            setImgReturnOnClickListener { onBackPressed() }
        }
        webView = findViewById(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // 链接在本页内打开，不跳到外部浏览器
        webView.webViewClient = WebViewClient()
        webView.loadUrl(AppConfig.WEB_HOST + tag)
    }

    /**
     * 网页能后退时先后退，否则关闭页面
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
