// Stand-in for the com.yleanlink mvp library, which no registry serves: keeps the activities that
// are open, so that all of them can be closed at once (log out, account switch). BaseMVPActivity
// registers it on its application, after which every activity created there is followed.
package com.yleanlink.mvp.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AppManager private constructor() : Application.ActivityLifecycleCallbacks {

    private val activities = mutableListOf<Activity>()
    private var registeredOn: Application? = null

    /** Follows the activities of [application] from now on (done once per application). */
    fun register(application: Application) {
        if (registeredOn === application) return
        registeredOn?.unregisterActivityLifecycleCallbacks(this)
        activities.clear()
        application.registerActivityLifecycleCallbacks(this)
        registeredOn = application
    }

    fun addActivity(activity: Activity) {
        if (activities.none { it === activity }) activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.removeAll { it === activity }
    }

    /** Finishes every open activity. */
    fun finishAllActivity() {
        val open = activities.toList()
        activities.clear()
        open.forEach { if (!it.isFinishing) it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = addActivity(activity)
    override fun onActivityDestroyed(activity: Activity) = removeActivity(activity)
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val manager = AppManager()

        @JvmStatic
        fun getInstance(): AppManager = manager
    }
}
