// Stand-in for the push SDK's framework start-up (no registry serves the SDK): setup() keeps the
// application and a callback, init() marks the framework started and runs the callback.
package com.alipay.mobile.framework.quinoxless

import android.app.Application

object QuinoxlessFramework {

    var application: Application? = null
        private set

    var isInitialized = false
        private set

    private var onInit: (() -> Unit)? = null

    /** Called from Application.attachBaseContext, before [init]. */
    @JvmStatic
    fun setup(application: Application, onInit: (() -> Unit)?) {
        this.application = application
        this.onInit = onInit
        isInitialized = false
    }

    /** Called from Application.onCreate after [setup]; runs the setup callback once. */
    @JvmStatic
    fun init() {
        if (isInitialized) return
        isInitialized = true
        onInit?.invoke()
    }
}
