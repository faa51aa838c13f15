package com.xj.base.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.xj.base.R

/**
 * A screen that shows one web page under a bar with a back button and the page's title. Back goes
 * back in the page's history first and closes the screen at its start.
 */
abstract class BaseWebActivity : AppCompatActivity() {
    protected lateinit var webView: WebView
    private var titleView: TextView? = null

    /** The page to load, or null when there is none. */
    protected abstract fun pageUrl(): String?

    /** The title shown until the page names its own. */
    protected abstract fun defaultTitle(): String

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_web)
        webView = findViewById(R.id.base_web_view)!!
        titleView = findViewById(R.id.base_web_title)
        titleView?.text = defaultTitle()
        findViewById<TextView>(R.id.base_web_back)?.setOnClickListener { close() }

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                if (!title.isNullOrEmpty()) titleView?.text = title
            }
        }
        pageUrl()?.takeIf { it.isNotEmpty() }?.let { webView.loadUrl(it) }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            close()
        }
    }

    /** Closes the screen. */
    protected open fun close() {
        finish()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
