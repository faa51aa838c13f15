package com.xj.xy51.pharmacist.home

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.mpaas.mps.adapter.api.MPPush
import com.xj.base.dialog.AuthTipsDialog
import com.xj.base.dialog.VersionUpdateDialog
import com.xj.base.events.MsgCount
import com.xj.base.http.UpdateService
import com.xj.base.utils.SPUtil
import com.xj.base.web.FdadaSignWeb2
import com.xj.base.web.WebviewUrlFDD2
import com.xj.xy51.pharmacist.AppTest
import com.xj.xy51.pharmacist.home.view.activity.PdfActivity
import com.xj.xy51.pharmacist.home.view.activity.PrescriptionDetailsActivity
import com.xj.xy51.pharmacist.home.view.fragment.HomeFragment
import com.xj.xy51.pharmacist.login.view.activity.LoginActivity
import com.xj.xy51.pharmacist.view.activity.MainActivity
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

/** Jobs 9–18 of JOBS.md: the main screen and prescription review. */
class PrescriptionJobsTest : AppTest() {
    private val blue = Color.parseColor("#218DFF")
    private val grey = Color.parseColor("#A2A2A2")

    @After
    fun resetRx() = RxJavaPlugins.reset()

    /** Logs [phone] in and opens the main screen, as the splash screen does with a token stored. */
    private fun openMain(phone: String = "13800005678", pwd: String = "abc123456"): ActivityController<MainActivity> {
        loggedIn(phone, pwd)
        return launch(MainActivity::class.java)
    }

    /** The rows of the pending (0), passed (1) or rejected (2) list. */
    private fun HomeFragment.rows(i: Int) =
        listOf(examine?.pharmacistReviewerAdapter, passed?.pharmacistReviewerAdapter, returnf?.pharmacistReviewerAdapter)[i]!!.data

    private fun count(request: String) = server.requests.count { it.startsWith(request) }

    /** The next started activity of [cls], skipping others. */
    private fun started(cls: Class<*>): Intent {
        var found: Intent? = null
        waitFor {
            while (found == null) found = (nextStarted() ?: break).takeIf { it.component?.className == cls.name }
            found != null
        }
        return found!!
    }

    /** Lets time pass in small steps, so that animations and layout run. */
    private fun pass(ms: Long) = repeat((ms / 50).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    private fun materialDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>()

    /** The host's WebView loads nothing: fetch the page the screen loaded, as its browser would. */
    private fun openPage(web: Activity): String {
        val url = shadowOf(web.findViewById<WebView>(com.xj.base.R.id.base_web_view)!!).lastLoadedUrl
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { assertEquals(200, it.code) }
        return url
    }

    private fun details(id: String): ActivityController<PrescriptionDetailsActivity> {
        val c = launch(PrescriptionDetailsActivity::class.java,
            Intent(app, PrescriptionDetailsActivity::class.java).putExtra("id", id))
        waitFor { c.get().binding.tvPatientInfo.text.isNotEmpty() }
        return c
    }

    private fun pull(refresh: com.scwang.smart.refresh.layout.SmartRefreshLayout, more: Boolean) {
        pass(200)
        assertTrue(if (more) refresh.autoLoadMore() else refresh.autoRefresh())
        pass(2000)
    }

    @Test
    fun job9_tabsSwitchHomeArticleMine() {
        val main = openMain().get()
        val b = main.binding
        assertTrue(main.homeFragment.isVisible && main.mineFragment.isHidden)
        b.llayoutArticle.performClick(); waitFor { true }
        assertTrue(main.homeFragment.isHidden && main.mineFragment.isHidden)
        assertTrue(b.imgTabArticle.isSelected)
        assertEquals(listOf(grey, blue, grey), listOf(b.txtHome, b.txtArticle, b.txtTabMine).map { it.currentTextColor })
        b.llayoutMine.performClick(); waitFor { true }
        assertTrue(main.homeFragment.isHidden && main.mineFragment.isVisible)
        assertEquals(listOf(grey, grey, blue), listOf(b.txtHome, b.txtArticle, b.txtTabMine).map { it.currentTextColor })
        b.llayoutHome.performClick(); waitFor { true }
        assertTrue(main.homeFragment.isVisible && main.mineFragment.isHidden)
        assertEquals(View.VISIBLE, b.rlayoutTabHomeTrue.visibility)
        assertFalse(b.imgTabMine.isSelected)
    }

    @Test
    fun job10_uncertifiedAccountIsSentToSigningUntilCertified() {
        val main = openMain("13900001234", "pass1234").get()
        waitFor { materialDialogs().any { it.isShowing } }
        val dialog = materialDialogs().last()
        assertTrue(texts(dialog.window!!.decorView).contains("您的账号还未认证签名，暂无法使用。请立即前往认证"))
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        val page = started(WebviewUrlFDD2::class.java)
        assertTrue(page.getStringExtra("url")!!.startsWith(server.url + "fdd/page/"))
        // back without signing: the sign info is fetched again and the dialog comes back
        shadowOf(main).receiveResult(page, Activity.RESULT_OK, null)
        waitFor { materialDialogs().size == 2 }
        assertEquals(1, count("GET /hospital/phar/autograph/newInfo"))

        materialDialogs().last().getActionButton(WhichButton.POSITIVE).performClick()
        val again = started(WebviewUrlFDD2::class.java)
        val web = launch(WebviewUrlFDD2::class.java, again).get()
        assertEquals(again.getStringExtra("url"), openPage(web))
        web.findViewById<View>(com.xj.base.R.id.base_web_back)!!.performClick()
        assertTrue(web.isFinishing)
        shadowOf(main).receiveResult(again, shadowOf(web).resultCode, shadowOf(web).resultIntent)
        waitFor { count("POST /hospital/fdd/auth/pharRealNameAuth") == 3 }
        waitFor { true }
        assertEquals(true, server.account("13900001234")!!["certified"])
        assertEquals(2, materialDialogs().size)
    }

    @Test
    fun job11_newVersionOffersUpdateAndServiceDownloadsIt() {
        server.publishVersion("1.1.0", "1. 新增电子处方查看")
        val svc = Robolectric.buildService(UpdateService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, UpdateService::class.java),
            ComponentName(app, UpdateService::class.java), svc.onBind(Intent(app, UpdateService::class.java)))
        val main = openMain().get()
        waitFor { main.supportFragmentManager.findFragmentByTag("versionUpdateDialog") != null }
        val dialog = main.supportFragmentManager.findFragmentByTag("versionUpdateDialog") as VersionUpdateDialog
        assertTrue(texts(dialog.requireView()).containsAll(listOf("发现新版本", "1. 新增电子处方查看")))
        dialog.requireView().findViewById<View>(com.xj.base.R.id.base_tips_confirm)!!.performClick()
        assertEquals("已在后台下载，请等待下载完成后安装", toast())
        val bind = shadowOf(app).allStartedServices.last { it.component?.className == UpdateService::class.java.name }
        assertEquals(server.url + "download/pharmacist-1.1.0.apk", bind.getStringExtra("apkUrl"))
        svc.onBind(bind) // the system hands the bind intent to the service
        waitFor { shadowOf(app).peekNextStartedActivity()?.type == "application/vnd.android.package-archive" }
        val apk = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: app.cacheDir, "update.apk")
        assertTrue(apk.readBytes().size > 0)
        assertEquals(1, count("GET /download/pharmacist-1.1.0.apk"))
    }

    @Test
    fun job12_badgeShowsUnreadCountOnResumeAndOnMsgCount() {
        val c = openMain()
        val badge = c.get().homeFragment.binding.tvMsg
        waitFor { badge.visibility == View.VISIBLE && badge.text == "4" }
        server.addMessage("13800005678", 1, 1, "新处方", "内容")
        c.pause().resume()
        waitFor { badge.text == "5" }
        server.addMessage("13800005678", 1, 1, "新处方", "内容")
        EventBus.getDefault().post(MsgCount())
        waitFor { badge.text == "6" }
    }

    @Test
    fun job13_listsPageRefreshAndLoadMore() {
        val home = openMain().get().homeFragment
        waitFor { home.rows(0).size == 10 && home.rows(1).size == 3 && home.rows(2).size == 2 }
        assertEquals("朱琪", home.rows(0).first().patientName)
        assertEquals(listOf(2, 2, 2, 3, 3), (home.rows(1) + home.rows(2)).map { it.status })
        val examine = home.examine!!
        pull(examine.binding.refreshLayout, more = true)
        waitFor { home.rows(0).size == 11 }
        assertEquals("陈晓", home.rows(0).last().patientName)
        pull(examine.binding.refreshLayout, more = false)
        waitFor { home.rows(0).size == 10 }
        assertEquals(View.GONE, examine.binding.tvNotdata.visibility)
    }

    @Test
    fun job14_detailsOfWesternAndHerbalWithStatusBlocks() {
        val home = openMain().get().homeFragment
        waitFor { home.rows(0).size == 10 }
        val row = home.rows(0).indexOfFirst { it.id == "102" }
        home.examine!!.binding.rvExamine.scrollToPosition(row)
        pass(200)
        home.examine!!.binding.rvExamine.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val herbal = launch(PrescriptionDetailsActivity::class.java, started(PrescriptionDetailsActivity::class.java)).get()
        waitFor { herbal.binding.tvPatientInfo.text.isNotEmpty() }
        with(herbal.binding) {
            assertEquals("周敏  女   45岁   13622223333", tvPatientInfo.text)
            assertEquals("过往病史：慢性胃炎\n是否吸烟：否\n是否喝酒：是\n生育状态及计划：已育\n", tvHistoryContent.text)
            assertEquals("脾胃虚弱", tvDiagnosis.text)
            assertEquals(View.VISIBLE, llChufangZy.visibility)
            assertEquals(4, rvZyDrugs.adapter!!.itemCount)
            assertEquals(listOf("饮片", "类型：代煎", "付数：7付"), listOf(tvZydw, tvJylx, tvZysl).map { it.text })
            assertEquals("待审核", tvStatus.text)
            assertTrue(tvTongguo.isShown && tvBohui.isShown)
        }
        with(details("101").get().binding) {
            assertTrue(tvHistoryContent.text.startsWith("过往病史：无\n过敏史：青霉素过敏\n是否吸烟：否"))
            assertEquals(View.GONE, llChufangZy.visibility)
            assertEquals(2, rvXyDrugs.adapter!!.itemCount)
        }
        with(details("113").get().binding) {
            assertEquals(listOf("已通过", "审核结果：通过", "审核药师： 王明"), listOf(tvStatus, tvShenhejieguo, tvPharName).map { it.text })
            assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE),
                listOf(tvTongguo, tvBohui, llayoutYaoshiSign, llayoutYaodianYaoshi).map { it.visibility })
        }
        with(details("115").get().binding) {
            assertEquals(listOf("不通过", "审核结果：不通过", "审核药师：王明"), listOf(tvStatus, tvShenhejieguo, tvPharName).map { it.text })
            assertEquals("患者头孢类过敏，不宜使用头孢克肟 ", edtBohuiResion.text.toString())
            assertFalse(edtBohuiResion.isEnabled)
        }
    }

    @Test
    fun job15_approveSignsAndReloadsTheList() {
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it }
        val main = openMain().get()
        val home = main.homeFragment
        waitFor { home.rows(0).size == 10 }
        pass(200)
        home.examine!!.binding.rvExamine.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val request = started(PrescriptionDetailsActivity::class.java)
        assertEquals("111", request.getStringExtra("id"))
        val c = launch(PrescriptionDetailsActivity::class.java, request)
        val d = c.get()
        waitFor { d.binding.tvStatus.text == "待审核" && count("GET /hospital/pharmacist/pres/info/111") > 0 }
        d.binding.tvTongguo.performClick()
        val sign = started(FdadaSignWeb2::class.java)
        assertEquals(2, server.prescription("111")!!["status"])
        val web = launch(FdadaSignWeb2::class.java, sign).get()
        assertEquals(sign.getStringExtra("url"), openPage(web))
        web.findViewById<View>(com.xj.base.R.id.base_web_back)!!.performClick()
        c.pause().resume()
        waitFor { count("GET /hospital/fdd/auth/hasSign/111") == 1 && d.binding.tvStatus.text == "已通过" }
        waitFor { d.binding.llayoutYaoshiSign.visibility == View.VISIBLE }
        assertEquals(true, server.prescription("111")!!["signed"])
        d.ibBarBack.performClick()
        assertEquals(101, shadowOf(d).resultCode)
        shadowOf(main).receiveResult(request, 101, shadowOf(d).resultIntent)
        waitFor { home.rows(0).size == 10 && home.rows(0).none { it.id == "111" } }
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun job16_rejectNeedsAReason() {
        loggedIn()
        val c = details("101")
        val d = c.get()
        d.binding.tvBohui.performClick()
        assertEquals("请输入驳回原因", toast())
        waitFor { true }
        assertEquals(0, count("GET /hospital/pharmacist/pres/check"))
        d.binding.edtBohuiResion.setText("剂量偏大，请调整")
        d.binding.tvBohui.performClick()
        waitFor { d.binding.tvStatus.text == "不通过" }
        assertEquals(3, server.prescription("101")!!["status"])
        assertEquals("剂量偏大，请调整", server.prescription("101")!!["reason"])
        d.ibBarBack.performClick()
        assertEquals(101, shadowOf(d).resultCode)
    }

    @Test
    fun job17_signatureDialogShowsAndHandsBackTheSignature() {
        loggedIn()
        val d = details("101").get()
        d.binding.tvYaoshiSign.performClick()
        val dialog: Dialog = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.tv_sign) != null }
        dialog.findViewById<View>(R.id.tv_sign)!!.performClick()
        waitFor { count("GET /img/sign/wangming.png") > 0 }
        dialog.findViewById<View>(R.id.tv_sure)!!.performClick()
        assertFalse(dialog.isShowing)
        // the signature handed back is shown on the screen: an image, not the placeholder
        waitFor { d.binding.imgPharSignature.drawable is BitmapDrawable }
        d.binding.tvYaoshiSign.performClick()
        val again: Dialog = ShadowDialog.getLatestDialog()
        again.findViewById<View>(R.id.tv_cancel)!!.performClick()
        assertFalse(again.isShowing)
    }

    @Test
    fun job18_pdfIsDownloadedAndLoadedIntoTheView() {
        loggedIn()
        val missing = launch(PrescriptionDetailsActivity::class.java,
            Intent(app, PrescriptionDetailsActivity::class.java).putExtra("id", "999")).get()
        waitFor { toast() == "处方不存在" }
        missing.binding.seeBigimg.performClick() // no details, so no url
        assertEquals("后台返回的url为null", toast())
        details("101").get().binding.seeBigimg.performClick()
        val intent = started(PdfActivity::class.java)
        assertEquals(server.url + "pres/pdf/101.pdf", intent.getStringExtra("url"))
        val pdf = launch(PdfActivity::class.java, intent).get()
        val ask = shadowOf(pdf).lastRequestedPermission
        assertTrue(ask.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        pdf.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
            IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // the file is downloaded and handed to the view's load(), whose native renderer (pdfium)
        // the host cannot run: the view reports its load error
        waitFor { ShadowLog.getLogsForTag("PDFView").any { it.msg == "load pdf error" } }
        assertTrue(pdf.binding.pdfView.isAnnotationRendering)
        assertEquals(1, count("GET /pres/pdf/101.pdf"))
        assertEquals("%PDF", String(File(app.cacheDir, "download").listFiles()!!.single { it.name.endsWith(".pdf") }.readBytes(), 0, 4))
    }

    @Test
    fun realNameFailureShowsTipsAndZeroUnreadHidesTheBadge() {
        val main = openMain("13700009999", "pass1234").get()
        waitFor { main.supportFragmentManager.findFragmentByTag("authTipsDialog") != null }
        val tips = main.supportFragmentManager.findFragmentByTag("authTipsDialog") as AuthTipsDialog
        assertTrue(texts(tips.requireView()).contains("电子签章账户尚未开通，请联系管理员"))
        waitFor { count("GET /user/phar/message/count") > 0 && count("GET /system/p/version/latest") > 0 }
        waitFor { true }
        assertEquals(View.GONE, main.homeFragment.binding.tvMsg.visibility)
        // the seed's version is the app's own: no update offered
        assertNull(main.supportFragmentManager.findFragmentByTag("versionUpdateDialog"))
        assertTrue(materialDialogs().isEmpty())
    }

    @Test
    fun quitOnRealNameDialogLogsOut() {
        SPUtil.pushToken = "push-token-1"
        SPUtil.imId = "phar_2"
        val main = openMain("13900001234", "pass1234").get()
        waitFor { materialDialogs().any { it.isShowing } && MPPush.boundUserId == "phar_2" }
        materialDialogs().last().getActionButton(WhichButton.NEGATIVE).performClick()
        waitFor { MPPush.boundUserId == null }
        assertEquals("", SPUtil.getToken().orEmpty())
        assertTrue(main.isFinishing)
        assertNotNull(started(LoginActivity::class.java))
    }

    @Test
    fun listsShowEmptyStateAndTheServersErrorText() {
        val main = openMain("13900001234", "pass1234").get()
        val passed = main.homeFragment.passed!!
        waitFor { count("GET /hospital/pharmacist/pres/list") >= 3 }
        waitFor { passed.binding.tvNotdata.visibility == View.VISIBLE }
        assertEquals("暂无数据", passed.binding.tvNotdata.text)
        server.revokeTokens("13900001234")
        pull(passed.binding.refreshLayout, more = false)
        waitFor { passed.binding.tvNotdata.text == "登录已失效，请重新登录" }
    }
}
