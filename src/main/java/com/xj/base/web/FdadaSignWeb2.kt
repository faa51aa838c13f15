package com.xj.base.web

import android.app.Activity

/**
 * The e-signature signing page given in the "url" extra; it answers RESULT_OK when closed.
 */
class FdadaSignWeb2 : BaseWebActivity() {
    override fun pageUrl(): String? = intent.getStringExtra("url")

    override fun defaultTitle(): String = "电子签名"

    override fun close() {
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
