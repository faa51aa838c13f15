package com.xj.xy51.pharmacist.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.xj.base.bean.BannerBean
import com.xj.base.presenter.OpenAppP
import com.xj.base.presenter.RegisterFaDaDaP
import com.xj.base.utils.SPUtil
import com.xj.xy51.pharmacist.AppTest
import com.xj.xy51.pharmacist.login.view.activity.EditPasswordActivity
import com.xj.xy51.pharmacist.login.view.activity.LoginActivity
import com.xj.xy51.pharmacist.login.view.activity.RegisterActivity
import com.xj.xy51.pharmacist.mine.view.activity.AboutUsActivity
import com.xj.xy51.pharmacist.view.activity.GuideUI
import com.xj.xy51.pharmacist.view.activity.MainActivity
import com.xj.xy51.pharmacist.view.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Jobs 1–8 and 33 of JOBS.md: start, login and account. */
class StartAndAccountJobsTest : AppTest() {
    private val phone = "13900001234"

    private fun Activity.view(id: Int): View = findViewById<View>(id)!!
    private fun Activity.type(id: Int, text: String) = (view(id) as EditText).setText(text)
    private fun Activity.click(id: Int) = view(id).performClick()
    private fun started(from: Activity? = null): String? = nextStarted(from)?.component?.className

    /** Opens the login screen and agrees to the privacy sheet it shows. */
    private fun login(): LoginActivity {
        val login = launch(LoginActivity::class.java).get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm)!!.performClick()
        return login
    }

    private fun loginWith(login: LoginActivity, user: String, secret: String, agree: Boolean = true) {
        login.type(R.id.edit_username, user)
        login.type(R.id.edit_password, secret)
        (login.view(R.id.cb_privacy) as CheckBox).isChecked = agree
        login.click(R.id.btn_login)
    }

    @Test
    fun start_guideFirstThenSplashCountdownToLoginOrMain() {
        val splash = launch(SplashActivity::class.java).get()
        assertEquals(GuideUI::class.java.name, started(splash))
        launch(GuideUI::class.java).get().click(R.id.tv_start)
        assertTrue(SPUtil.isFirst())
        assertEquals(LoginActivity::class.java.name, started())

        val again = launch(SplashActivity::class.java).get()
        waitFor { server.requests.any { it.startsWith("GET /shopstore/doctor/banner/list") } }
        assertTrue(Regex("跳过\\d").matches((again.view(R.id.tv_skip) as TextView).text))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(LoginActivity::class.java.name, started())

        loggedIn()
        launch(SplashActivity::class.java).get().apply { click(R.id.tv_skip) }.also {
            assertEquals(MainActivity::class.java.name, started(it))
        }
    }

    @Test
    fun smsLogin_privacySheetCodeCountdownAndTokens() {
        launch(LoginActivity::class.java).get().also {
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCancel)!!.performClick()
            assertTrue(it.isFinishing)
        }
        val login = login()
        login.click(R.id.btn_send_code)
        assertEquals(login.getString(com.xj.base.R.string.login_hint_phone), toast())
        assertFalse(server.requests.any { it.contains("/sms/code/") })

        login.type(R.id.edit_username, phone)
        login.click(R.id.btn_send_code)
        waitFor { toast() == "验证码已发送" }
        val button = login.view(R.id.btn_send_code) as TextView
        assertFalse(button.isEnabled)
        assertTrue(button.text.contains("秒后重新获取"))

        loginWith(login, phone, "000000")
        waitFor { toast() == "验证码错误" }
        server.expireSmsCode(phone)
        loginWith(login, phone, server.lastSmsCode(phone)!!)
        waitFor { toast() == "验证码已失效" }

        login.click(R.id.btn_send_code)
        waitFor { server.requests.count { it.contains("/sms/code/") } == 2 }
        loginWith(login, phone, server.lastSmsCode(phone)!!)
        waitFor { login.isFinishing }
        assertTrue(SPUtil.getToken()!!.isNotEmpty())
        assertTrue(SPUtil.Login.refreshToken!!.isNotEmpty())
        assertEquals(MainActivity::class.java.name, started())
    }

    @Test
    fun passwordLogin_checksInOrderThenMain_backTwiceLeaves() {
        val login = login()
        login.click(R.id.tv_login_type)
        assertEquals(View.VISIBLE, login.view(R.id.tv_ret_password).visibility)
        val checks = listOf(
            Triple("", "pass1234", "手机号不能为空"),
            Triple("1390000", "pass1234", "请输入正确的手机号码"),
            Triple(phone, "", "请输入密码"),
        )
        for ((user, pwd, message) in checks) {
            loginWith(login, user, pwd)
            assertEquals(message, toast())
        }
        loginWith(login, phone, "pass1234", agree = false)
        assertEquals(login.getString(R.string.login_hint_privacy), toast())
        assertTrue(server.requests.none { it.contains("/login") })

        loginWith(login, phone, "wrong-pwd")
        waitFor { toast() == "账号或密码错误" }
        loginWith(login, phone, "pass1234")
        waitFor { login.isFinishing }
        assertEquals(MainActivity::class.java.name, started())

        val other = launch(LoginActivity::class.java).get()
        other.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        assertEquals("再按一次退出程序", toast())
        assertFalse(other.isFinishing)
        other.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        assertTrue(other.isFinishing)
    }

    @Test
    fun newUser_opensRegisterWithTypedPhoneWhichRequestsCode() {
        val login = login()
        login.type(R.id.edit_username, "13611112222")
        login.click(R.id.tv_new_user)
        val intent = nextStarted(login) ?: nextStarted()!!
        assertEquals(RegisterActivity::class.java.name, intent.component!!.className)
        val register = launch(RegisterActivity::class.java, intent).get()
        assertEquals("13611112222", (register.view(R.id.edt_phone) as TextView).text.toString())
        register.click(R.id.tv_send_code)
        sentCode("13611112222")
    }

    @Test
    fun forgotPassword_twoStepsThenLoginWithNewPassword() {
        val login = login()
        login.click(R.id.tv_login_type)
        login.click(R.id.tv_ret_password)
        val intent = nextStarted(login)!!
        assertEquals(2, intent.getIntExtra("type", 0))
        val edit = launch(EditPasswordActivity::class.java, intent).get()
        edit.type(R.id.edt_phone, phone)
        edit.click(R.id.tv_send_code)
        edit.type(R.id.edt_code, sentCode(phone))
        edit.click(R.id.tv_confirm)
        waitFor { edit.view(R.id.ll_step_two).visibility == View.VISIBLE }
        edit.type(R.id.edt_pwd, "newpass99")
        edit.type(R.id.edt_rpwd, "newpass88")
        edit.click(R.id.tv_confirm)
        assertEquals("两次输入的密码不一致", toast())
        edit.type(R.id.edt_rpwd, "newpass99")
        edit.click(R.id.tv_confirm)
        waitFor { server.account(phone)!!["password"] == "newpass99" }

        loginWith(login, phone, "newpass99")
        waitFor { login.isFinishing }
    }

    @Test
    fun agreementPages_showTheServersPageOfTheirType() {
        val login = login()
        for ((id, type) in listOf(R.id.tv_protocol_privacy to "21", R.id.tv_protocol_user to "31")) {
            login.click(id)
            val intent = nextStarted()!!
            assertEquals(type, intent.getStringExtra("type"))
            val page = launch(AboutUsActivity::class.java, intent).get()
            val web = page.findViewById<WebView>(com.xj.xy51.pharmacist.mine.R.id.web_view)
            assertEquals(server.url + "web/$type", shadowOf(web).lastLoadedUrl)
        }
    }

    @Test
    fun refreshTask_renewsTokensEvery20MinutesWhileLoggedIn() {
        val login = login()
        login.click(R.id.tv_login_type)
        loginWith(login, phone, "pass1234")
        waitFor { login.isFinishing }
        val main = launch(MainActivity::class.java).get()
        val first = SPUtil.getToken()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20))
        waitFor { SPUtil.getToken() != first }
        val second = SPUtil.getToken()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20))
        waitFor { SPUtil.getToken() != second }

        SPUtil.clearAll()
        val refreshes = server.requests.count { it.startsWith("PUT /system/api/pharmacist/refresh") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(40))
        waitFor { true }
        assertEquals(refreshes, server.requests.count { it.startsWith("PUT /system/api/pharmacist/refresh") })
        main.finish()
    }

    @Test
    fun expiredSession_clearsTokenAndReturnsToLogin() {
        loggedIn()
        server.revokeTokens("13800005678")
        launch(MainActivity::class.java)
        waitFor { SPUtil.getToken().isNullOrEmpty() }
        waitFor { generateSequence { nextStarted() }.any { it.component?.className == LoginActivity::class.java.name } }
    }

    @Test
    fun presentersWithoutScreen_reportTheServersAnswer() {
        loggedIn()
        var banners: List<BannerBean>? = null
        OpenAppP(app).apply {
            setOnGetUserInfoPresenter1(object : OpenAppP.OnOpenAppListener {
                override fun onOpenAppSuc(result: String) {}
                override fun onOpenAppSuc(result: List<BannerBean>) { banners = result }
                override fun onOpenAppFailed(result: String) {}
            })
        }.openApp("1")
        waitFor { banners != null }
        assertTrue(banners!!.isNotEmpty())

        var requestId: String? = null
        RegisterFaDaDaP(app).apply {
            setOnGetUserInfoPresenter1(object : RegisterFaDaDaP.OnregisterFaDaDaListener {
                override fun onregisterFaDaDaSuc(result: String) { requestId = result }
                override fun onregisterFaDaDaFailed(result: String) {}
            })
        }.registerFaDaDa()
        waitFor { requestId != null }
        assertNotEquals("", requestId)
    }
}
