// Stand-in for the push SDK's entry point (no registry serves the SDK): keeps in memory the
// binding of a user to the push token and the badge state, and lets the host hand a token or a
// message to the app's push service (the service declared in the manifest that extends
// MPPushMsgServiceAdapter).
package com.mpaas.mps.adapter.api

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.alipay.pushsdk.content.MPPushMsgServiceAdapter
import com.alipay.pushsdk.data.MPPushMsg

object MPPush {

    /** The last token the push service received. */
    @Volatile
    var token: String? = null
        internal set

    /** The user and token of the current binding, null when unbound. */
    @Volatile
    var boundUserId: String? = null
        private set

    @Volatile
    var boundToken: String? = null
        private set

    var badgeActivityClassName: String? = null
        private set
    var badgeAutoClearEnabled = false
        private set

    /** Messages shown as notifications since the badge was last cleared. */
    var badgeCount = 0
        internal set

    @JvmStatic
    fun init(context: Context) {
        // nothing to set up: this stand-in keeps its state in memory
    }

    /** Binds [userId] to the push [token], so that messages for the user reach this device. */
    @JvmStatic
    @Synchronized
    fun bind(context: Context, userId: String, token: String): PushResult {
        boundUserId = userId
        boundToken = token
        return PushResult(true)
    }

    /** Ends the binding of [userId] to [token]. */
    @JvmStatic
    @Synchronized
    fun unbind(context: Context, userId: String, token: String): PushResult {
        boundUserId = null
        boundToken = null
        return PushResult(true)
    }

    @JvmStatic
    fun setBadgeActivityClassName(context: Context, className: String) {
        badgeActivityClassName = className
    }

    @JvmStatic
    fun setBadgeAutoClearEnabled(context: Context, enabled: Boolean) {
        badgeAutoClearEnabled = enabled
    }

    @JvmStatic
    fun clearBadges(context: Context) {
        badgeCount = 0
    }

    /** The intent that hands [token] to the app's push service. */
    @JvmStatic
    fun tokenIntent(context: Context, token: String): Intent =
        Intent().setComponent(pushService(context)).putExtra(MPPushMsgServiceAdapter.EXTRA_TOKEN, token)

    /** The intent that hands [msg] to the app's push service. */
    @JvmStatic
    fun messageIntent(context: Context, msg: MPPushMsg): Intent =
        Intent().setComponent(pushService(context)).putExtra(MPPushMsgServiceAdapter.EXTRA_MESSAGE, msg)

    /** Starts the app's push service with [token] (what the push server does for a new device). */
    @JvmStatic
    fun deliverToken(context: Context, token: String) {
        context.startService(tokenIntent(context, token))
    }

    /** Starts the app's push service with [msg] (what the push server does for a new message). */
    @JvmStatic
    fun deliverMessage(context: Context, msg: MPPushMsg) {
        context.startService(messageIntent(context, msg))
    }

    private fun pushService(context: Context): ComponentName {
        val services = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_SERVICES).services.orEmpty()
        val service = services.firstOrNull {
            try {
                MPPushMsgServiceAdapter::class.java.isAssignableFrom(Class.forName(it.name))
            } catch (e: ClassNotFoundException) {
                false
            }
        } ?: throw IllegalStateException("no service extending MPPushMsgServiceAdapter is declared in the manifest")
        return ComponentName(context.packageName, service.name)
    }
}
