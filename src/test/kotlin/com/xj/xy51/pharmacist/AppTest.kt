package com.xj.xy51.pharmacist

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.xj.base.utils.SPUtil
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Method
import java.time.Duration
import stubserver.StubServer

/**
 * Runs the app in Robolectric against a fresh stand-in server for each test, started before the
 * Application so that SERVER_URL points the app at it. The server's package is left to the system
 * class loader, so the runner and the test share one instance.
 */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubserver.")
            .build()

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val server = StubServer.start()
        System.getProperties()[SERVER] = server
        System.setProperty("SERVER_URL", server.url)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        super.afterTest(method, bootstrappedMethod)
        (System.getProperties()[SERVER] as StubServer).stop()
    }
}

const val SERVER = "stubserver.current"

@RunWith(AppRunner::class)
abstract class AppTest {
    val server: StubServer get() = System.getProperties()[SERVER] as StubServer
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper (and waits for the io threads) until [cond] holds. */
    fun waitFor(timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Lets [seconds] pass on the main looper's clock, running what falls due. */
    fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** A pull to refresh (or to load more), once the indicator has settled after the loads before it. */
    fun pull(layout: SmartRefreshLayout, more: Boolean = false) {
        idle(1)
        assertTrue(if (more) layout.autoLoadMore() else layout.autoRefresh())
        idle(2)
    }

    /** Logs [phone] in on the server and stores the token as the login screen does. */
    fun loggedIn(phone: String = "13800005678", password: String = "abc123456") {
        val body = FormBody.Builder().add("phone", phone).add("pwd", password).build()
        val request = Request.Builder().url(server.url + "system/api/pharmacist/login").post(body).build()
        val reply = OkHttpClient().newCall(request).execute().use { JSONObject.parseObject(it.body!!.string()) }
        SPUtil.setToken(reply.getJSONObject("data").getString("access_token"))
    }

    private val opened = mutableListOf<ActivityController<*>>()

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).also { opened += it }.setup()

    /** Every screen a test opened is destroyed, so none of them hears a later test's events. */
    @After
    fun closeScreens() = opened.asReversed().forEach { it.close() }

    /** The next activity that [from] (or the app) started. */
    fun nextStarted(from: Activity? = null): Intent? =
        if (from != null) shadowOf(from).nextStartedActivity else shadowOf(app).nextStartedActivity

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Waits until the screen has shown the send-code answer, then returns the code the server texted to [phone]. */
    fun sentCode(phone: String): String {
        waitFor { toast() == "验证码已发送" && server.lastSmsCode(phone) != null }
        ShadowToast.reset()
        return server.lastSmsCode(phone)!!
    }

    /** Every visible text on [activity]'s screen. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
