/*
 * Application subclass that sets the server base URL and starts the QuinoxlessFramework, calling
 * setup in attachBaseContext and then init in onCreate.
 */
package com.xj.xy51.pharmacist

import android.content.Context

import com.alipay.mobile.framework.quinoxless.QuinoxlessFramework
import com.xj.base.BaseApplication

class Application : BaseApplication() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        QuinoxlessFramework.setup(this) { }
    }

    override fun onCreate() {
        // Assigned before super.onCreate(), so any start-up work in the base class reads this URL.
        SERVER_URL = "https://server.example/"
        super.onCreate()
        QuinoxlessFramework.init()
    }
}
