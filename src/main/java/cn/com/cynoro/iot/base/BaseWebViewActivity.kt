/*
 * Shows one web page in a BridgeWebView under a title bar. The URL and title arrive as intent
 * extras, which start puts in. initView loads the url field that initIntentData fills from the
 * intent, and nothing is loaded when it is null. Back presses step through the page history before
 * closing the screen.
 */
package cn.com.cynoro.iot.base

import android.content.Context
import android.content.Intent
import cn.com.cynoro.iot.R
import cn.com.cynoro.tool.component.base.BaseActivity
import cn.com.cynoro.tool.widget.EasyTitleBar
import com.github.lzyzsd.jsbridge.BridgeWebView

/**
 * 通用网页（隐私政策、用户协议、常见问题、帮助等 H5 页面）
 */
open class BaseWebViewActivity : BaseActivity() {

    var url: String? = null
    var bridgeWebView: BridgeWebView? = null

    override fun getLayoutResId() = R.layout.activity_base_web_view

    override fun initIntentData() {
        url = intent.getStringExtra(EXTRA_WEB_URL)
    }

    override fun initView() {
        findViewById<EasyTitleBar>(R.id.base_web_title_bar).setTitle(intent.getStringExtra(EXTRA_WEB_TITLE))
        val webView = findViewById<BridgeWebView>(R.id.base_web_view)
        bridgeWebView = webView
        // Enabled so scripts on the loaded page can run.
        webView.settings.javaScriptEnabled = true
        url?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        // Goes back one page while web history exists. Only when there is no history does it fall
        // through to the normal back behavior that closes the activity.
        if (bridgeWebView?.canGoBack() == true) bridgeWebView?.goBack() else super.onBackPressed()
    }

    companion object {
        const val EXTRA_WEB_URL = "extra_web_url"
        const val EXTRA_WEB_TITLE = "extra_web_title"

        fun start(context: Context, url: String?, title: String?) {
            // Always targets BaseWebViewActivity itself, even when called for a subclass.
            val intent = Intent(context, BaseWebViewActivity::class.java)
                .putExtra(EXTRA_WEB_URL, url)
                .putExtra(EXTRA_WEB_TITLE, title)
            // A non-Activity context, such as the Application, can only start an activity with
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
