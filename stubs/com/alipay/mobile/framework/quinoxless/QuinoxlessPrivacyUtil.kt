// Stand-in for the push SDK's privacy switch (no registry serves the SDK): records that the user
// agreed to the privacy terms and tells the app's receivers with a broadcast.
package com.alipay.mobile.framework.quinoxless

import android.content.Context
import android.content.Intent

object QuinoxlessPrivacyUtil {

    /** The broadcast sent to the app's own package when the user agrees. */
    const val ACTION_PRIVACY_AGREED = "com.alipay.mobile.framework.quinoxless.PRIVACY_AGREED"

    var isPrivacyAgreed = false
        private set

    @JvmStatic
    fun sendPrivacyAgreedBroadcast(context: Context) {
        isPrivacyAgreed = true
        context.sendBroadcast(Intent(ACTION_PRIVACY_AGREED).setPackage(context.packageName))
    }
}
