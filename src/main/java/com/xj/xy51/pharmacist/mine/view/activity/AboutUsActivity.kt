package com.xj.xy51.pharmacist.mine.view.activity

import android.os.Bundle
import android.webkit.WebViewClient
import com.xj.base.BaseApplication
import com.xj.xy51.pharmacist.mine.contract.AboutUsContract
import com.xj.xy51.pharmacist.mine.databinding.ActivityAboutUsBinding
import com.xj.xy51.pharmacist.mine.presenter.AboutUsPresenter
import com.yleanlink.mvp.BaseMVPActivity

/**
 * 协议与关于（路由 /mine/aboutUsActivity）：extra type 21 隐私政策，31 服务协议，27 关于我们；
 * 展示服务端该类型的页面
 */
class AboutUsActivity : BaseMVPActivity<AboutUsPresenter, ActivityAboutUsBinding>(),
    AboutUsContract.View {

    override fun initView(savedInstanceState: Bundle?) {
        // Callers pass the type as a string through ARouter's withString.
        val type = intent.extras?.get("type")?.toString() ?: "27"
        setTitleName(
            when (type) {
                "21" -> "隐私政策"
                "31" -> "服务协议"
                else -> "关于我们"
            }
        )
        // Links inside the page open in this view, not in an outside browser.
        binding.webView.webViewClient = WebViewClient()
        binding.webView.loadUrl("${BaseApplication.SERVER_URL}web/$type")
    }

    override fun obtainData() {
    }

    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
