/*
 * Robolectric tests drive the start and account screens against the test server that AppTest
 * provides. They cover splash and guide routing, SMS and password login, registration, password
 * reset, agreement links, token refresh and session expiry, and two base-module presenters that
 * are called directly. Each test launches screens with launch, reads the next started intent
 * through nextStarted or the started helper, and polls with waitFor while idle runs the
 * countdowns. The privacy sheet is the latest dialog when the login screen opens, so the login
 * helper must answer it before anything else is done on that screen. passwordLogin builds on
 * login: it switches to password mode, submits, and waits for the screen to finish.
 */
package com.xj.xy51.pharmacist.login

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.xj.base.bean.BannerBean
import com.xj.base.interceptor.ResponseInterceptor
import com.xj.base.presenter.OpenAppP
import com.xj.base.presenter.RegisterFaDaDaP
import com.xj.base.utils.SPUtil
import com.xj.xy51.pharmacist.AppTest
import com.xj.xy51.pharmacist.login.view.activity.*
import com.xj.xy51.pharmacist.mine.view.activity.AboutUsActivity
import com.xj.xy51.pharmacist.view.activity.*
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Start and account; the base module's presenters that no screen reaches. */
class StartAndAccountJobsTest : AppTest() {
    /**
     * Phone used for most logins here; passwordLogin expects the server to accept it with
     * pass1234.
     */
    private val phone = "13900001234"
    private val main = MainActivity::class.java.name
    private val toLogin = LoginActivity::class.java.name

    /**
     * Non-null lookup, so a wrong id fails the test at the lookup instead of at a later cast.
     */
    private fun Activity.view(id: Int): View = findViewById(id)!!
    private fun Activity.type(id: Int, text: String) = (view(id) as TextView).setText(text)
    private fun Activity.click(id: Int) = view(id).performClick()
    private fun splash() = launch(SplashActivity::class.java).get()
    /**
     * Class name of the intent that nextStarted returns for from, or null when nothing was
     * started.
     */
    private fun started(from: Activity? = null): String? = nextStarted(from)?.component?.className

    /** The login screen, its privacy sheet answered. */
    private fun login(agree: Boolean = true): LoginActivity = launch(LoginActivity::class.java).get().also {
        // Cancel must close the login screen, and confirm stores the protocol flag; smsLogin
        // checks both outcomes.
        ShadowDialog.getLatestDialog().findViewById<View>(if (agree) R.id.tvConfirm else R.id.tvCancel)!!.performClick()
    }

    private fun passwordLogin(pwd: String = "pass1234") = login().also {
        it.click(R.id.tv_login_type)
        it.submit(phone, pwd)
        // A successful login finishes the login screen, so the helper waits on that instead of on
        // a toast.
        waitFor { it.isFinishing }
    }

    /**
     * All three inputs are set before the click because the login checks read them together;
     * agree=false is used to reach the privacy refusal.
     */
    private fun LoginActivity.submit(user: String, secret: String, agree: Boolean = true) {
        type(R.id.edit_username, user)
        type(R.id.edit_password, secret)
        (view(R.id.cb_privacy) as CheckBox).isChecked = agree
        click(R.id.btn_login)
    }

    @Test
    fun start_guideThenSplashCountdownToLoginOrMain() {
        // On the first start the splash screen goes to the guide, and tv_start on the guide leads
        // to login.
        assertEquals(GuideUI::class.java.name, started(splash()))
        launch(GuideUI::class.java).get().click(R.id.tv_start)
        assertEquals(toLogin, started())

        // The skip label counts down as the word followed by one digit; once it matches, the timer
        // is running and idle(4) lets it expire into login while there is no token.
        val skip = splash().view(R.id.tv_skip) as TextView
        waitFor { Regex("跳过\\d").matches(skip.text) }
        idle(4)
        assertEquals(toLogin, started())

        // With a stored token, skipping leads to main instead of login.
        loggedIn()
        splash().also { it.click(R.id.tv_skip); assertEquals(main, started(it)) }
    }

    @Test
    fun smsLogin_privacySheetCodeCountdownThenMain() {
        assertTrue(login(agree = false).isFinishing)
        val login = login()
        // Accepting the sheet writes protocol=true into the base_user preferences.
        assertTrue(app.getSharedPreferences("base_user", 0).getBoolean("protocol", false))
        login.click(R.id.btn_send_code)
        assertEquals("请输入手机号", toast())
        // With no phone typed, the send button only toasts and no SMS request reaches the server.
        assertTrue(server.requests.none { it.contains("/sms/code/") })

        login.type(R.id.edit_username, phone)
        login.click(R.id.btn_send_code)
        val code = sentCode(phone)
        val button = login.view(R.id.btn_send_code) as TextView
        // Pairs let one assertion check both the enabled state and the label; after a send the
        // button stays disabled for 60 seconds.
        assertEquals(false to "60秒后重新获取", button.isEnabled to button.text.toString())
        // idle(60) runs the whole countdown, after which the button is enabled again with its
        // first label.
        idle(60)
        assertEquals(true to "获取验证码", button.isEnabled to button.text.toString())

        login.submit(phone, code)
        waitFor { login.isFinishing }
        // Both the access token and the refresh token must be stored.
        assertTrue(SPUtil.getToken()!!.isNotEmpty() && SPUtil.Login.refreshToken!!.isNotEmpty())
        assertEquals(main, started())
    }

    @Test
    fun passwordLogin_thenMain_backTwiceLeaves() {
        passwordLogin()
        assertTrue(SPUtil.getToken()!!.isNotEmpty())
        assertEquals(main, started())

        val other = login()
        // The first back press only shows the exit prompt and keeps the screen; a second press
        // finishes it.
        other.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        assertEquals("再按一次退出程序", toast())
        assertFalse(other.isFinishing)
        other.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        assertTrue(other.isFinishing)
    }

    @Test
    fun loginRefused_checksInOrder_serverReasonShown() {
        val login = login()
        // In SMS mode, a code typed before any code was requested is refused on the device.
        login.submit(phone, "000000")
        waitFor { toast() == "请先获取验证码" }

        login.click(R.id.tv_login_type)
        // Password mode checks an empty phone, then a 7-digit phone, then an empty password; each
        // case makes only the field under test bad, so every check before it passes.
        for ((user, message) in listOf("" to "手机号不能为空", "1390000" to "请输入正确的手机号码", phone to "请输入密码")) {
            login.submit(user, if (user == phone) "" else "x")
            assertEquals(message, toast())
        }
        login.submit(phone, "pass1234", agree = false)
        assertEquals(login.getString(R.string.login_hint_privacy), toast())
        // None of the refused attempts reached the login endpoint.
        assertTrue(server.requests.none { it.endsWith("pharmacist/login") })

        login.submit(phone, "wrong-pwd")
        // A wrong password passes the local checks, and the server's reason is shown.
        waitFor { toast() == "账号或密码错误" }

        // a code that cannot be asked for is reported too
        ShadowToast.reset()
        server.stop()
        login.click(R.id.btn_send_code)
        waitFor { toast() != null }
    }

    @Test
    fun newUser_registerGetsTypedPhoneAndSendsCode() {
        val login = login()
        val newPhone = "13611112222"
        login.type(R.id.edit_username, newPhone)
        login.click(R.id.tv_new_user)
        // The typed phone is carried in this intent, so the register screen is launched with that
        // same intent.
        val intent = nextStarted(login)!!
        assertEquals(RegisterActivity::class.java.name, intent.component!!.className)
        val register = launch(RegisterActivity::class.java, intent).get()
        assertEquals(newPhone, (register.view(R.id.edt_phone) as TextView).text.toString())
        register.click(R.id.tv_send_code)
        // sentCode is used only to show that a code was sent to the new phone.
        sentCode(newPhone)
    }

    @Test
    fun forgotPassword_twoStepsThenLoginWithNewPassword() {
        val login = login()
        login.click(R.id.tv_login_type)
        login.click(R.id.tv_ret_password)
        // The reset link is reached from password mode.
        val edit = launch(EditPasswordActivity::class.java, nextStarted(login)!!).get()
        edit.type(R.id.edt_phone, phone)
        edit.click(R.id.tv_send_code)
        edit.type(R.id.edt_code, sentCode(phone))
        edit.click(R.id.tv_confirm)
        // Step two appears only after the code is accepted.
        waitFor { edit.view(R.id.ll_step_two).visibility == View.VISIBLE }
        edit.type(R.id.edt_pwd, "newpass99")
        edit.type(R.id.edt_rpwd, "newpass88")
        edit.click(R.id.tv_confirm)
        // Two different passwords are refused on the device before any request is made.
        assertEquals("两次输入的密码不一致", toast())
        edit.type(R.id.edt_rpwd, "newpass99")
        edit.click(R.id.tv_confirm)
        waitFor { edit.isFinishing }
        // Logging in with the new password proves the reset reached the server.
        passwordLogin("newpass99")
    }

    @Test
    fun agreementLinks_openAboutPageOfTheirType() {
        val login = login()
        // Each link carries a type code and a title: privacy is 21 and the user terms are 31, the
        // same codes the settings rows use.
        val links = listOf(Triple(R.id.tv_protocol_privacy, "21", "隐私政策"), Triple(R.id.tv_protocol_user, "31", "服务协议"))
        for ((id, type, title) in links) {
            login.click(id)
            val about = launch(AboutUsActivity::class.java, nextStarted()!!).get()
            assertEquals(type to title, about.intent.getStringExtra("type") to about.titleName.toString())
        }
    }

    @Test
    fun tokenRefresh_every20MinutesUntilLogout() {
        passwordLogin()
        launch(MainActivity::class.java)
        // Two rounds: each 20 minutes of idle time must bring a new token, which shows the refresh
        // repeats.
        repeat(2) {
            val token = SPUtil.getToken()
            idle(20 * 60)
            waitFor { SPUtil.getToken() != token }
        }

        // After stored data is cleared, no further refresh is sent, even across 40 minutes; the
        // sleep gives a stray background call time to arrive before the count is taken.
        SPUtil.clearAll()
        val refreshes = { server.requests.count { it.contains("/refresh") } }
        val before = refreshes()
        idle(40 * 60)
        Thread.sleep(500)
        assertEquals(before, refreshes())
    }

    @Test
    fun expiredSession_clearsTokenAndReturnsToLogin() {
        loggedIn()
        // Revoking the default login's tokens makes main's authenticated calls fail as expired.
        server.revokeTokens("13800005678")
        launch(MainActivity::class.java)
        waitFor { SPUtil.getToken().isNullOrEmpty() }
        // The sequence drains started intents until one is null; the wait ends once login is among
        // them, since main may start others first.
        waitFor { toLogin in generateSequence { started() } }

        // a reply that is a JSON array passes the check unchanged
        val arrayReply = OkHttpClient.Builder().addInterceptor(ResponseInterceptor()).addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("[1,2]".toResponseBody()).build()
        }.build()
        // The last interceptor answers with a JSON array, so ResponseInterceptor, which runs
        // before it, must hand that body through unchanged.
        assertEquals("[1,2]", arrayReply.newCall(Request.Builder().url(server.url).build()).execute().body!!.string())
    }

    @Test
    fun presentersWithoutScreen_bannersOfType_eSigningOn() {
        var banners: List<BannerBean>? = null
        // The presenter is given the app context and a listener, and the listener is set before
        // openApp is called.
        OpenAppP(app).apply {
            setOnGetUserInfoPresenter1(object : OpenAppP.OnOpenAppListener {
                override fun onOpenAppSuc(r: String) {}
                override fun onOpenAppSuc(r: List<BannerBean>) { banners = r }
                override fun onOpenAppFailed(r: String) {}
            })
        }.openApp("1")
        waitFor { banners != null }
        // Type 1 banners in server order; the second one has an empty url.
        val expected = listOf("审方规范学习" to server.url + "web/16?artId=401", "继续教育报名" to "")
        assertEquals(expected, banners!!.map { it.title to it.url })

        loggedIn("13700009999", "pass1234")
        var reported = false
        RegisterFaDaDaP(app).apply {
            setOnGetUserInfoPresenter1(object : RegisterFaDaDaP.OnregisterFaDaDaListener {
                override fun onregisterFaDaDaSuc(r: String) { reported = true }
                override fun onregisterFaDaDaFailed(r: String) {}
            })
        }.registerFaDaDa()
        waitFor { reported }
        // The server account records the e-signing registration.
        assertEquals(true, server.account("13700009999")!!["fddRegistered"])
    }
}
