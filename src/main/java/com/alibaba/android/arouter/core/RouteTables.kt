package com.alibaba.android.arouter.core

import com.alibaba.android.arouter.routes.`ARouter$$Providers$$app`
import com.alibaba.android.arouter.routes.`ARouter$$Providers$$arouterapi`
import com.alibaba.android.arouter.routes.`ARouter$$Root$$app`
import com.alibaba.android.arouter.routes.`ARouter$$Root$$arouterapi`

/**
 * Puts the route tables into Warehouse before ARouter.init, as the arouter-register build plugin
 * does: arouter-api's own tables and the app's. Without it ARouter looks for the tables by
 * scanning dex files, which a JVM host does not have.
 */
object RouteTables {
    private var loaded = false

    /**
     * Returns true when it loads the tables, false when they were already loaded in this process;
     * then the cached providers are dropped so they are created again with the new context.
     */
    @Synchronized
    fun load(): Boolean {
        if (loaded) {
            Warehouse.providers.clear()
            return false
        }
        `ARouter$$Root$$arouterapi`().loadInto(Warehouse.groupsIndex)
        `ARouter$$Providers$$arouterapi`().loadInto(Warehouse.providersIndex)
        `ARouter$$Root$$app`().loadInto(Warehouse.groupsIndex)
        `ARouter$$Providers$$app`().loadInto(Warehouse.providersIndex)
        loaded = true
        return true
    }
}
