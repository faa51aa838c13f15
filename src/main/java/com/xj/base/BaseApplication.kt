package com.xj.base

import android.app.Application
import com.alibaba.android.arouter.core.RouteTables
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.Utils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The application base: keeps the server address and the running application, and sets up the
 * router and the utilities the app uses.
 */
open class BaseApplication : Application() {

    companion object {
        /**
         * The server address, ending with "/". The app sets it before super.onCreate(); a JVM
         * system property SERVER_URL replaces it.
         */
        @JvmField
        var SERVER_URL: String = ""

        private var current: BaseApplication? = null

        val application: BaseApplication
            @JvmName("application")
            get() = current ?: throw IllegalStateException("BaseApplication has not been created")

        fun getApplication(): BaseApplication = application
    }

    override fun onCreate() {
        System.getProperty("SERVER_URL")?.let { SERVER_URL = it }
        super.onCreate()
        current = this
        // utilcode's own start-up provider is not declared here, so it is given the application.
        Utils.init(this)
        initRouter()
        // The lists' SmartRefreshLayouts hold no header or footer of their own: without these
        // they can neither refresh nor load more.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
    }

    /**
     * The route tables go into ARouter before init, once per process. A later application in the
     * same process (a test host makes one per test) is handed to ARouter in place of the earlier
     * one.
     */
    private fun initRouter() {
        if (!RouteTables.load()) {
            ARouter.getInstance().destroy()
        }
        ARouter.init(this)
    }
}
