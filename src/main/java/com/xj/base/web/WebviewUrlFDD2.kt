package com.xj.base.web

import android.app.Activity

/**
 * The e-signature authentication page given in the "url" extra; it answers RESULT_OK when closed.
 */
open class WebviewUrlFDD2 : BaseWebActivity() {
    override fun pageUrl(): String? = intent.getStringExtra("url")

    override fun defaultTitle(): String = "账号认证"

    override fun close() {
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
