/*
 * Drives the main screen, the prescription lists, the prescription details and the PDF viewer
 * against the test server that the runner starts for each test. Each test seeds or logs in through
 * the server, acts by clicking real views, and then loops the main looper with waitFor until the
 * expected state appears. It then asserts on both the views and the server's records (requests,
 * prescription status, accounts). The helpers share the same flow: openMain logs in before
 * launching, rows reads the adapters of HomeFragment's three lists, started consumes the queue of
 * started activities, and details waits for the first server reply before returning.
 */
package com.xj.xy51.pharmacist.home

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.mpaas.mps.adapter.api.MPPush
import com.sun.net.httpserver.HttpServer
import com.xj.base.events.MsgCount
import com.xj.base.http.UpdateService
import com.xj.base.utils.SPUtil
import com.xj.base.web.FdadaSignWeb2
import com.xj.base.web.WebviewUrlFDD2
import com.xj.xy51.pharmacist.AppTest
import com.xj.xy51.pharmacist.SERVER
import com.xj.xy51.pharmacist.home.view.activity.PdfActivity
import com.xj.xy51.pharmacist.home.view.activity.PrescriptionDetailsActivity
import com.xj.xy51.pharmacist.home.view.fragment.HomeExamineFragment
import com.xj.xy51.pharmacist.home.view.fragment.HomeFragment
import com.xj.xy51.pharmacist.login.view.activity.LoginActivity
import com.xj.xy51.pharmacist.mine.view.fragment.MineFragment
import com.xj.xy51.pharmacist.view.activity.MainActivity
import com.yleanlink.mvp.dialog.LoadingDialog
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.URI
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import stubserver.StubServer

/** The main screen and prescription review: a test a job, then their rules. */
class PrescriptionJobsTest : AppTest() {
    /** Logs in and opens main, as the splash screen does with a token stored. */
    private fun openMain(phone: String = "13800005678", pwd: String = "abc123456") =
        loggedIn(phone, pwd).let { launch(MainActivity::class.java).get() }

    /** The rows of the pending (0), passed (1) or rejected (2) list. */
    private fun HomeFragment.rows(i: Int) =
        listOf(examine?.pharmacistReviewerAdapter, passed?.pharmacistReviewerAdapter, returnf?.pharmacistReviewerAdapter)[i]!!.data

    /**
     * Counts the server's logged requests that begin with this method-and-path text. It is a
     * prefix match, so query strings do not affect the count.
     */
    private fun count(request: String) = server.requests.count { it.startsWith(request) }

    /** The next started activity of [cls]. */
    private fun started(cls: Class<*>): Intent {
        var i: Intent? = null
        // Each pass drains the app's queue of started activities up to the first match. Intents of
        // other classes queued before it are consumed and are not seen by later calls.
        waitFor { i = generateSequence { nextStarted() }.firstOrNull { it.component?.className == cls.name }; i != null }
        return i!!
    }

    /** Lets time pass in steps, so that animations and layout run. */
    private fun pass(ms: Long) = repeat((ms / 50).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    /**
     * Finds a dialog fragment by its tag. The result is null until the main screen has shown that
     * dialog.
     */
    private fun MainActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag)

    /**
     * Only MaterialDialog instances among all dialogs shown so far. The callers check isShowing
     * themselves.
     */
    private fun materialDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>()

    /** Opens the details and waits for the server's reply. */
    private fun details(i: Intent) = launch(PrescriptionDetailsActivity::class.java, i)
        .apply { waitFor { get().binding.tvPatientInfo.text.isNotEmpty() || toast() != null } }

    /**
     * Opens the details for a prescription id and returns the screen once it shows patient info or
     * a toast.
     */
    private fun details(id: String) = details(Intent(app, PrescriptionDetailsActivity::class.java).putExtra("id", id)).get()

    /** Taps the pending row of [id]. */
    private fun HomeFragment.tap(id: String): Intent {
        val rv = examine!!.binding.rvExamine
        val row = rows(0).indexOfFirst { it.id == id }
        // RecyclerView only binds rows near the visible area, so the row is scrolled into view
        // first. Otherwise findViewHolderForAdapterPosition would return null.
        rv.scrollToPosition(row)
        // Lets the scroll and layout run before the row's holder is looked up.
        pass(200)
        rv.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        return started(PrescriptionDetailsActivity::class.java)
    }

    @Test
    fun tabsSwitchHomeArticleMine() {
        val main = openMain()
        val b = main.binding
        // waitFor { true } idles the main looper once, so the fragment switch commits before the
        // checks.
        b.llayoutArticle.performClick(); waitFor { true }
        assertTrue(main.homeFragment.isHidden && main.mineFragment.isHidden && b.imgTabArticle.isSelected)
        // The grey colour marks unselected tabs and the blue colour marks the selected one.
        assertEquals(listOf("#A2A2A2", "#218DFF", "#A2A2A2").map(Color::parseColor),
            listOf(b.txtHome, b.txtArticle, b.txtTabMine).map { it.currentTextColor })
        b.llayoutMine.performClick(); waitFor { true }
        assertTrue(main.homeFragment.isHidden && main.mineFragment.isVisible && b.imgTabMine.isSelected)
        b.llayoutHome.performClick(); waitFor { true }
        assertTrue(main.homeFragment.isVisible && main.mineFragment.isHidden && !b.imgTabMine.isSelected)
    }

    @Test
    fun uncertifiedAccountIsSentToSigning() {
        // This account is seeded as not certified, so the main screen opens the real-name dialog.
        val main = openMain("13900001234", "pass1234")
        waitFor { materialDialogs().any { it.isShowing } }
        materialDialogs().single().getActionButton(WhichButton.POSITIVE).performClick()
        val page = started(WebviewUrlFDD2::class.java)
        // the host's WebView loads nothing: sign as its browser would
        OkHttpClient().newCall(Request.Builder().url(page.getStringExtra("url")!!).build()).execute().close()
        assertEquals(true, server.account("13900001234")!!["certified"])
        shadowOf(main).receiveResult(page, Activity.RESULT_OK, null)
        // After RESULT_OK the app checks again. The wait expects two real-name requests in all and
        // one signature-info request.
        waitFor { count("GET /hospital/phar/autograph/newInfo") == 1 && count("POST /hospital/fdd/auth/pharRealNameAuth") == 2 }
        waitFor { true }
        // The second check adds no further dialog, so only the first one exists.
        assertEquals(1, materialDialogs().size)
    }

    @Test
    fun newVersionIsOfferedAndDownloaded() {
        // A newer published version makes the main screen's version check show the update dialog.
        server.publishVersion("1.1.0", "1. 新增电子处方查看")
        val svc = Robolectric.buildService(UpdateService::class.java).create().get()
        // Robolectric does not bind services by itself. This maps a bind to UpdateService onto the
        // service created here and its binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, svc.javaClass),
            ComponentName(app, svc.javaClass), svc.onBind(null))
        val main = openMain()
        waitFor { main.dialog("versionUpdateDialog") != null }
        val dialog = main.dialog("versionUpdateDialog")!!.requireView()
        assertTrue(texts(dialog).contains("1. 新增电子处方查看"))
        dialog.findViewById<View>(com.xj.base.R.id.base_tips_confirm)!!.performClick()
        assertEquals("已在后台下载，请等待下载完成后安装", toast())
        val bind = shadowOf(app).allStartedServices.last { it.component?.className == svc.javaClass.name }
        // Hands the started intent to the service, as the system would when delivering it.
        svc.onBind(bind) // as the system would
        // Finishing the download ends in an install intent with the APK MIME type.
        waitFor { shadowOf(app).peekNextStartedActivity()?.type == "application/vnd.android.package-archive" }
    }

    @Test
    fun badgeShowsUnreadCountOnMsgCountAndOnResume() {
        loggedIn()
        val c = launch(MainActivity::class.java)
        val badge = c.get().homeFragment.binding.tvMsg
        fun add() = server.addMessage("13800005678", 1, 1, "新处方", "内容")
        // This account starts with four unread messages on the server.
        waitFor { badge.visibility == View.VISIBLE && badge.text == "4" }
        add()
        EventBus.getDefault().post(MsgCount())
        // Posting MsgCount makes the badge reload, and it picks up the fifth message.
        waitFor { badge.text == "5" }
        // a resume asks twice (screen and tab), both after this message, so no reply is stale
        add()
        c.pause().resume()
        waitFor { badge.text == "6" }
    }

    @Test
    fun listsPageRefreshAndLoadMore() {
        val home = openMain().homeFragment
        // The first pages: ten pending rows with status 1, three passed rows with status 2 and two
        // rejected rows with status 3.
        waitFor { (0..2).map { i -> home.rows(i).map { it.status } } == listOf(List(10) { 1 }, List(3) { 2 }, List(2) { 3 }) }
        val refresh = home.examine!!.binding.refreshLayout
        pull(refresh, more = true)
        // Load-more appends the next page, which holds one row.
        waitFor { home.rows(0).size == 11 }
        pull(refresh, more = false)
        // Refresh asks for page 1 again, which replaces the eleven rows with ten.
        waitFor { home.rows(0).size == 10 }
    }

    @Test
    fun detailsShowPatientDrugsAndStatus() {
        val home = openMain().homeFragment
        waitFor { home.rows(0).size == 10 }
        // Prescription 102 is herbal: four herbs, with the herbal block shown and the western drug
        // list hidden.
        with(details(home.tap("102")).get().binding) {
            assertEquals("周敏  女   45岁   13622223333", tvPatientInfo.text)
            assertEquals("过往病史：慢性胃炎\n是否吸烟：否\n是否喝酒：是\n生育状态及计划：已育\n", tvHistoryContent.text)
            assertEquals("脾胃虚弱", tvDiagnosis.text)
            assertEquals(4, rvZyDrugs.adapter!!.itemCount)
            assertEquals(listOf("饮片", "类型：代煎", "付数：7付"), listOf(tvZydw, tvJylx, tvZysl).map { it.text })
            assertTrue(llChufangZy.isShown && !rvXyDrugs.isShown)
        }
        // Prescription 101 is a western prescription with two drugs.
        assertEquals(2, details("101").binding.rvXyDrugs.adapter!!.itemCount)
        with(details("113").binding) {
            assertEquals(listOf("已通过", "审核结果：通过", "审核药师： 王明"), listOf(tvStatus, tvShenhejieguo, tvPharName).map { it.text })
            // A passed prescription hides the approve and reject buttons and shows both signature
            // areas.
            assertEquals(listOf(false, false, true, true), listOf(tvTongguo, tvBohui, llayoutYaoshiSign, llayoutYaodianYaoshi).map { it.isShown })
        }
    }

    @Test
    fun approveSignsAndReloadsTheList() {
        val main = openMain()
        val home = main.homeFragment
        waitFor { home.rows(0).size == 10 }
        val request = home.tap("111")
        val c = details(request)
        val d = c.get()
        d.binding.tvTongguo.performClick()
        started(FdadaSignWeb2::class.java)
        // The server has already set status 2 before the signing page returns.
        assertEquals(2, server.prescription("111")!!["status"])
        c.pause().resume() // back from the signing page
        // The resume after signing sends a single signature check, which leads the screen to show
        // the passed status.
        waitFor { count("GET /hospital/fdd/auth/hasSign/111") == 1 && d.binding.tvStatus.text == "已通过" }
        d.ibBarBack.performClick()
        assertEquals(101, shadowOf(d).resultCode)
        // Robolectric does not carry results between activities, so the details screen's code and
        // intent are handed to main by hand.
        shadowOf(main).receiveResult(request, 101, shadowOf(d).resultIntent)
        // The list reloads from page 1 without 111 and is refilled to ten rows.
        waitFor { home.rows(0).size == 10 && home.rows(0).none { it.id == "111" } }
    }

    @Test
    fun rejectNeedsAReason() {
        loggedIn()
        val d = details("101")
        with(d.binding) {
            tvBohui.performClick() // no reason: no request
            // With an empty reason only a toast appears and no check request is sent, as the count
            // below confirms.
            assertEquals("请输入驳回原因", toast())
            edtBohuiResion.setText("剂量偏大，请调整")
            tvBohui.performClick()
            waitFor { tvStatus.text == "不通过" }
            assertEquals(1, count("GET /hospital/pharmacist/pres/check"))
            assertEquals(listOf("审核结果：不通过", "审核药师：王明"), listOf(tvShenhejieguo, tvPharName).map { it.text })
            // After rejection the reason field is locked.
            assertFalse(edtBohuiResion.isEnabled)
        }
        val pr = server.prescription("101")!!
        // The server stores status 3 together with the typed reason.
        assertEquals(listOf(3, "剂量偏大，请调整"), listOf(pr["status"], pr["reason"]))
        d.ibBarBack.performClick()
        // Back reports 101, the code the lists reload on.
        assertEquals(101, shadowOf(d).resultCode)
    }

    @Test
    fun signatureDialogShowsAndHandsBackTheSignature() {
        loggedIn()
        val d = details("101")
        // The placeholder's constant state is compared below to tell when a real image has
        // replaced it.
        val placeholder = app.getDrawable(R.drawable.default_img)!!.constantState
        d.binding.tvYaoshiSign.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_sign)!!.performClick()
        // tv_sign loads the pharmacist's signature into the dialog.
        waitFor { dialog.findViewById<ImageView>(R.id.img_pharSignature)!!.drawable.constantState != placeholder }
        // tv_sure closes the dialog and passes the signature image to the details screen.
        dialog.findViewById<View>(R.id.tv_sure)!!.performClick()
        assertFalse(dialog.isShowing)
        waitFor { d.binding.imgPharSignature.drawable.constantState != placeholder }
    }

    @Test
    fun pdfIsDownloadedAndLoadedIntoTheView() {
        loggedIn()
        details("999").binding.seeBigimg.performClick() // no details, so no url
        // The details for 999 have no PDF URL, so tapping only shows a toast.
        assertEquals("后台返回的url为null", toast())
        ShadowToast.reset() // so that the next details wait for their reply, not this toast
        details("101").binding.seeBigimg.performClick()
        val intent = started(PdfActivity::class.java)
        val pdf = launch(PdfActivity::class.java, intent).get()
        val ask = shadowOf(pdf).lastRequestedPermission
        val asked = ask.requestedPermissions
        assertTrue(asked.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        // The permission answer is given by hand, because Robolectric shows no permission prompt.
        pdf.onRequestPermissionsResult(ask.requestCode, asked, IntArray(asked.size) { PackageManager.PERMISSION_GRANTED })
        // the file reaches the view's load(), which logs an error: the host has no pdfium
        waitFor { ShadowLog.getLogsForTag("PDFView").any { it.msg == "load pdf error" } }
        // The PDF path was downloaded exactly once.
        assertEquals(1, count("GET " + URI(intent.getStringExtra("url")!!).path))
    }

    @Test
    fun realNameFailureTipsZeroUnreadAndOwnVersion() {
        // This account's real-name check fails and shows the tips dialog instead of the signing
        // dialog.
        val main = openMain("13700009999", "pass1234")
        waitFor { main.dialog("authTipsDialog") != null }
        assertTrue(texts(main.dialog("authTipsDialog")!!.requireView()).contains("电子签章账户尚未开通，请联系管理员"))
        val badge = main.homeFragment.binding.tvMsg
        // The badge is forced visible so that hiding it proves the server reported zero unread
        // messages.
        badge.visibility = View.VISIBLE
        EventBus.getDefault().post(MsgCount())
        waitFor { badge.visibility == View.GONE && count("GET /system/p/version/latest") > 0 }
        waitFor { true }
        // The server's latest version matches the app's own, so no update dialog appears.
        assertNull(main.dialog("versionUpdateDialog"))
    }

    @Test
    fun quitOnRealNameDialogLogsOut() {
        // With these stored values, login binds push to phar_2, and the wait below checks that
        // binding.
        SPUtil.pushToken = "push-token-1"
        SPUtil.imId = "phar_2"
        val main = openMain("13900001234", "pass1234")
        waitFor { materialDialogs().any { it.isShowing } && MPPush.boundUserId == "phar_2" }
        // The negative button on the real-name dialog logs the user out.
        materialDialogs().last().getActionButton(WhichButton.NEGATIVE).performClick()
        waitFor { MPPush.boundUserId == null }
        // orEmpty lets either a cleared or a null token pass.
        assertEquals("", SPUtil.getToken().orEmpty())
        assertTrue(main.isFinishing)
        started(LoginActivity::class.java)
    }

    @Test
    fun emptyListStateThenServerErrorText() {
        // This account has no passed prescriptions, so the empty-state text appears first.
        val passed = openMain("13900001234", "pass1234").homeFragment.passed!!
        waitFor { passed.binding.tvNotdata.visibility == View.VISIBLE }
        // Once the tokens are revoked, the next refresh fails, and its error text replaces the
        // empty-state text.
        server.revokeTokens("13900001234")
        pull(passed.binding.refreshLayout, more = false)
        waitFor { passed.binding.tvNotdata.text == "登录已失效，请重新登录" }
    }

    @Test
    fun pendingTabSelectedAgainShowsItsFirstPageOnce() {
        val home = openMain().homeFragment
        waitFor { home.rows(0).size == 10 }
        val first = home.rows(0).map { it.id }
        pull(home.examine!!.binding.refreshLayout, more = true)
        waitFor { home.rows(0).size == 11 }
        // Leaving the pending tab and coming back reloads it.
        with(home.binding.mViewPager) { currentItem = 1; currentItem = 0 } // to another tab and back
        waitFor { home.rows(0).size != 11 }
        // The reload shows page 1 once: the same ten ids in the same order, with the eleventh row
        // gone.
        assertEquals(first, home.rows(0).map { it.id })
    }

    @Test
    fun failedLoadMoreIsAskedForAgain() {
        val home = openMain().homeFragment
        waitFor { home.rows(0).size == 10 }
        val refresh = home.examine!!.binding.refreshLayout
        val port = server.port
        // Stopping the server makes the next load-more fail with a toast.
        server.stop()
        pull(refresh, more = true)
        waitFor { toast() != null }
        // The new server is stored under SERVER, so the server property and the runner's afterTest
        // use it.
        System.getProperties()[SERVER] = StubServer.start(port)
        // A fresh server knows no tokens, so the test logs in again.
        loggedIn()
        pull(refresh, more = true)
        // The retry asks for the page that failed and appends its row.
        waitFor { home.rows(0).size == 11 }
    }

    @Test
    fun recreatedMainKeepsOneOfEachScreenAndPage() {
        loggedIn()
        // recreate rebuilds the activity, which checks for duplicated fragments restored from
        // saved state.
        val main = launch(MainActivity::class.java).recreate().get()
        val held = main.supportFragmentManager.fragments
        assertEquals(listOf(1, 1, 1), listOf(HomeFragment::class, MineFragment::class, HomeExamineFragment::class)
            .map { cls -> held.count { cls.isInstance(it) } })
        main.binding.llayoutMine.performClick(); waitFor { true }
        assertTrue(main.homeFragment.isHidden && main.mineFragment.isVisible)
        val home = main.homeFragment
        assertTrue(home.examine!!.isAdded)
        home.binding.mViewPager.currentItem = 2
        // The third tab, rejected, still loads its two rows after recreation.
        waitFor { home.rows(2).size == 2 }
    }

    /**
     * True while any loading dialog is showing.
     */
    private fun loadingShown() = ShadowDialog.getShownDialogs().any { it is LoadingDialog && it.isShowing }

    @Test
    fun refusedCheckIsNoSuccessAndFailedSignCheckClosesLoading() {
        loggedIn()
        // Two details screens are opened for the same prescription.
        val first = details(Intent(app, PrescriptionDetailsActivity::class.java).putExtra("id", "111"))
        val second = details("111")
        first.get().binding.tvTongguo.performClick()
        started(FdadaSignWeb2::class.java)
        second.binding.tvTongguo.performClick()
        // The server refuses the second approval because the first one has already checked 111.
        waitFor { toast() == "该处方已审核，请勿重复操作" }
        second.ibBarBack.performClick()
        // A refused check is not a success, so Back leaves the result code at 0.
        assertEquals(0, shadowOf(second).resultCode)
        ShadowToast.reset()
        server.stop()
        // The sign check after resume gets no answer, which must end in a toast with the loading
        // dialog closed.
        first.pause().resume() // back from the signing page; the sign check gets no answer
        waitFor { toast() != null }
        assertFalse(loadingShown())
    }

    @Test
    fun pdfRefusedOrUndownloadableIsTold() {
        // The intent is built from a PDF URL on the test server.
        val intent = Intent(app, PdfActivity::class.java).putExtras(PdfActivity.params(server.url + "pres/pdf/101.pdf"))
        fun answered(result: Int) = launch(PdfActivity::class.java, intent).get().also {
            val ask = shadowOf(it).lastRequestedPermission
            it.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size) { result })
        }
        // A denied storage permission closes the viewer and explains why.
        assertTrue(answered(PackageManager.PERMISSION_DENIED).isFinishing)
        assertEquals("请授权存储权限后查看PDF", toast())
        server.stop()
        answered(PackageManager.PERMISSION_GRANTED)
        // With the server stopped, the granted download fails, shows a toast and closes the
        // loading dialog.
        waitFor { toast() == "PDF下载失败" }
        assertFalse(loadingShown())
    }

    @Test
    fun herbalDetailsLayOutEveryHerb() {
        loggedIn()
        val d = details("105")
        pass(200)
        // Prescription 105 has three herbs, and each one becomes a laid-out child of the list.
        assertEquals(3, d.binding.rvZyDrugs.childCount)
    }

    @Test
    fun failedVersionReplyLeavesMainRunning() {
        loggedIn()
        // The replacement server binds to the same host and port, so the app's base URL reaches
        // it.
        val at = URI(server.url).let { InetSocketAddress(it.host, it.port) }
        server.stop()
        val answered = AtomicBoolean()
        val body = """{"code":500,"message":"服务繁忙","data":null}""".toByteArray()
        val fake = HttpServer.create(at, 0)
        fake.createContext("/") { ex ->
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
            if ("/version/" in ex.requestURI.path) answered.set(true)
        }
        val errors = mutableListOf<Throwable>()
        // Errors that RxJava cannot deliver are collected here instead of crashing, and the test
        // expects none.
        RxJavaPlugins.setErrorHandler { errors += it }
        fake.start()
        try {
            val main = launch(MainActivity::class.java).get()
            waitFor { answered.get() }
            // The sleep lets the IO thread finish handling the reply before the looper is idled.
            Thread.sleep(300); waitFor { true }
            assertFalse(main.isFinishing)
            assertEquals(emptyList<Throwable>(), errors)
        } finally { fake.stop(0); RxJavaPlugins.reset() }
    }
}
