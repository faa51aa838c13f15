package com.xj.base.activity

import android.net.Uri
import android.os.Bundle
import com.xj.base.BaseApplication
import com.xj.base.web.BaseWebActivity

/**
 * Shows the server's page of a type with its parameters: SERVER_URL + "web/<type>?<params>".
 * Type 16 is the article page, whose parameter artId names the article.
 */
class WebActivity : BaseWebActivity() {

    companion object {
        const val TYPE_ARTICLE = 16
        private const val KEY_TYPE = "type"
        private const val KEY_PARAMS = "params"

        /**
         * The extras that open the page of type with these parameters; null values are left out.
         */
        fun params(type: Int, params: Map<String, Any?>): Bundle = Bundle().apply {
            putInt(KEY_TYPE, type)
            putBundle(KEY_PARAMS, Bundle().apply {
                params.forEach { (key, value) -> if (value != null) putString(key, value.toString()) }
            })
        }
    }

    override fun pageUrl(): String? {
        val type = intent.getIntExtra(KEY_TYPE, -1)
        if (type < 0) return null
        val builder = Uri.parse(BaseApplication.SERVER_URL).buildUpon().appendEncodedPath("web/$type")
        intent.getBundleExtra(KEY_PARAMS)?.let { params ->
            params.keySet().sorted().forEach { key -> builder.appendQueryParameter(key, params.getString(key)) }
        }
        return builder.build().toString()
    }

    override fun defaultTitle(): String = if (intent.getIntExtra(KEY_TYPE, -1) == TYPE_ARTICLE) "文章详情" else ""
}
