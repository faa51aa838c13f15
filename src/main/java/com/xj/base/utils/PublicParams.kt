package com.xj.base.utils

import com.xj.base.BaseApplication

/**
 * The parameters every request of the app carries: the platform and the app's version.
 */
fun publicParams(params: MutableMap<String, in String>) {
    params["platform"] = "android"
    params["appVersion"] = appVersion
}

@JvmName("addPublicParams")
fun MutableMap<String, in String>.publicParams() {
    publicParams(this)
}

private val appVersion: String by lazy {
    val app = BaseApplication.application
    try {
        app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}
