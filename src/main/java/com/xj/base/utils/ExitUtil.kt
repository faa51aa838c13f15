package com.xj.base.utils

import android.app.Activity
import android.widget.Toast

/**
 * Back pressed twice within two seconds leaves the app; the first press only says so.
 */
class ExitUtil(private val activity: Activity) {
    private var lastPress = 0L

    fun exit() {
        val now = System.currentTimeMillis()
        if (now - lastPress > EXIT_INTERVAL) {
            lastPress = now
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show()
        } else {
            activity.finishAffinity()
        }
    }

    private companion object {
        const val EXIT_INTERVAL = 2000L
    }
}
