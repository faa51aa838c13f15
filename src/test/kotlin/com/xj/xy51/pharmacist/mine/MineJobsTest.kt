/*
 * Robolectric tests cover the mine tab and the screens it leads to: profile and counts, signature,
 * audit lists, the business card with its QR code and WeChat share, the bank card, and settings
 * (cache, updates, notifications, agreements, logout, password, phone and account cancel). Most
 * tests start with minePage, which launches MainActivity, switches to the mine tab and keeps that
 * activity in main. open then waits for a started intent from an activity, checks its class and
 * launches that intent. settings chains these steps and waits for the phone number. review passes
 * a prescription on the server to change counts and list sizes, and qr decodes pixels with ZXing
 * to read a code that is shown or saved.
 */
package com.xj.xy51.pharmacist.mine

import android.Manifest
import android.app.*
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.*
import android.graphics.drawable.BitmapDrawable
import android.os.*
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.*
import com.afollestad.materialdialogs.actions.getActionButton
import com.blankj.utilcode.util.PathUtils
import com.google.zxing.*
import com.google.zxing.common.HybridBinarizer
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.xj.base.utils.SPUtil
import com.xj.xy51.pharmacist.AppTest
import com.xj.xy51.pharmacist.home.view.activity.PrescriptionDetailsActivity
import com.xj.xy51.pharmacist.login.view.activity.LoginActivity
import com.xj.xy51.pharmacist.mine.view.activity.*
import com.xj.xy51.pharmacist.mine.view.fragment.*
import com.xj.xy51.pharmacist.view.activity.MainActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File
import javax.imageio.ImageIO

class MineJobsTest : AppTest() {

    /**
     * Set by minePage; open(main, ...) reads started intents from it, so minePage must run first.
     */
    private lateinit var main: MainActivity

    private val TextView.s get() = text.toString()

    /** MainActivity with its mine tab chosen, once the profile has arrived. */
    private fun minePage(): MineFragment {
        main = launch(MainActivity::class.java).get()
        main.binding.llayoutMine.performClick()
        val mine = main.mineFragment
        // The tab must be visible and the name loaded, because the profile arrives asynchronously.
        waitFor { mine.isVisible && mine.binding.tvName.text.isNotEmpty() }
        return mine
    }

    /** 王明's settings, opened from the mine page, once his profile has arrived. */
    private fun settings(): SetActivity {
        loggedIn()
        minePage().binding.flayoutSet.performClick()
        return open(main, SetActivity::class.java).also { s -> waitFor { s.binding.tvPhone.text.isNotEmpty() } }
    }

    private fun opened(from: Activity?, cls: Class<*>): Intent {
        var intent: Intent? = null
        // The test polls because the start can follow asynchronous work; the assignment inside the
        // lambda keeps the last intent read.
        waitFor { intent = nextStarted(from); intent != null }
        assertEquals(cls.name, intent!!.component?.className)
        return intent!!
    }

    private fun <T : Activity> open(from: Activity?, cls: Class<T>): T = launch(cls, opened(from, cls)).get()

    /** Passes prescription [id] on the server as the logged-in pharmacist. */
    private fun review(id: Int) = OkHttpClient().newCall(Request.Builder().header("token", SPUtil.getToken()!!)
        .url(server.url + "hospital/pharmacist/pres/check?id=$id&status=2").build()).execute().close()

    private fun rows(list: RecyclerView): Int = list.adapter!!.itemCount

    private fun qr(w: Int, h: Int, fill: (IntArray) -> Unit): String =
        MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(w, h, IntArray(w * h).also(fill))))).text

    /**
     * DatePickerDialog months start at 0, hence month - 1; for example 2024, 5, 18 sets May 18,
     * and the positive button applies it.
     */
    private fun pickDate(row: View, year: Int, month: Int, day: Int) = row.performClick().also {
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(year, month - 1, day) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    // One test a job

    @Test
    fun minePageShowsProfileAndCountsAndRefreshes() {
        loggedIn()
        val b = minePage().binding
        // Total 5 and today 0 at the start; after review(101) and a pull, today is 1 and the total
        // is 6.
        waitFor { b.tvAllCount.s == "5" }
        assertEquals("王明 执业西药师", b.tvName.s)
        assertEquals("13800005678", b.tvPhone.s)
        // The certified badge shows for this account and is hidden for the uncertified one in
        // minePageHerbal.
        assertEquals(View.VISIBLE, b.imgAuth.visibility)
        assertEquals("0", b.tvTodayCount.s)
        review(101)
        pull(b.refreshLayout)
        waitFor { b.tvTodayCount.s == "1" }
        assertEquals("6", b.tvAllCount.s)
    }

    @Test
    fun signatureIsMadeWhenMissingThenShown() {
        loggedIn("13900001234", "pass1234")
        val mine = minePage()
        mine.binding.llayoutSignInput.performClick()
        val sign = open(main, SignatureActivity::class.java)
        // With y set to half of x, the stroke runs diagonally from x 10 to x 90.
        for ((action, x) in listOf(0 to 10f, 2 to 60f, 1 to 90f)) // down, move, up
            sign.binding.signatureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, x / 2, 0))
        sign.binding.tvSave.performClick()
        waitFor { sign.isFinishing }
        assertEquals("保存成功", toast())
        // The saved key goes under signature/; the manager screen must then request that same key
        // and hide its empty label.
        val key = server.account("13900001234")!!["signature"].toString()
        assertTrue(key, key.startsWith("signature/"))
        mine.binding.llayoutSignInput.performClick()
        val manager = open(main, SignatureManagerActivity::class.java)
        waitFor { manager.binding.tvNoSignature.visibility == View.GONE && server.requests.any { it.endsWith(key) } }
    }

    @Test
    fun auditTodayTabPagesAndOpensDetails() {
        loggedIn()
        (101..111).forEach(::review)
        minePage().binding.llTodayCount.performClick()
        val audit = open(main, AuditMainActivity::class.java)
        // With no changeType extra, the today tab is selected.
        assertEquals(0, audit.binding.mViewPager.currentItem)
        val today = audit.supportFragmentManager.fragments.filterIsInstance<TodayCountFragment>().single()
        val list = today.binding.rvmAudit
        waitFor { rows(list) == 10 }
        // A short idle lets the first page settle before the load-more starts.
        idle(1)
        today.binding.refreshLayout.autoLoadMore()
        idle(2)
        waitFor { rows(list) == 11 && list.findViewHolderForAdapterPosition(0) != null }
        val first = today.auditMainAdapter!!.data[0].id
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = opened(audit, PrescriptionDetailsActivity::class.java)
        assertEquals(first, details.getStringExtra("id"))
        // back from a review (result 101) the list reloads from its first page
        shadowOf(audit).receiveResult(details, 101, null)
        waitFor { rows(list) == 10 }
    }

    @Test
    fun businessCardShowsSavesAndSharesTheChosenCode() {
        loggedIn()
        minePage().binding.llMineWdmp.performClick()
        // Storage is reported as mounted so the save can write the image.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val b = open(main, BusinessCardActivity::class.java).binding
        waitFor { b.tvUserName.s == "王明" }
        assertEquals("主管药师 仁和互联网医院", b.tvUserJobName.s + " " + b.tvUserHospital.s)
        val c = (b.ivQrCode.drawable as BitmapDrawable).bitmap
        // The QR code is decoded from the ImageView's bitmap pixels.
        assertEquals("https://share.example/home?id=8801", qr(c.width, c.height) { c.getPixels(it, 0, c.width, 0, 0, c.width, c.height) })

        // Granting both permissions keeps the save from asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        b.btnSave.performClick()
        assertEquals("保存成功", toast())

        // WeChat is not on the host: a package with its signature lets the SDK start WeChat.
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        // The SDK's expected signature is read by reflection, so the fake package passes the SDK's
        // check.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(sig))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
        // rbDoctor selects the invite type whose codes contain type=2, as the file check at the
        // end confirms.
        b.rbDoctor.performClick()
        // The WeChat SDK uses scene 0 for a chat and 1 for the timeline; each share button must
        // send its own scene.
        for ((button, scene) in listOf(com.xj.base.R.id.base_share_wechat to 0, com.xj.base.R.id.base_share_wechat_pyq to 1)) {
            b.btnShare.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(button)!!.performClick()
            var sent: Intent? = null
            waitFor { sent = nextStarted(); sent?.component?.packageName == "com.tencent.mm" }
            assertEquals(scene, sent!!.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1))
        }
        // each shared image is the invite code the app downloaded for the chosen type
        for (i in File(PathUtils.getExternalPicturesPath()).listFiles()!!.map(ImageIO::read).also { assertEquals(2, it.size) })
            assertTrue(qr(i.width, i.height) { i.getRGB(0, 0, i.width, i.height, it, 0, i.width) }.contains("type=2"))
    }

    @Test
    fun bankCardLoadsAndSaves() {
        loggedIn()
        minePage().binding.llMineWdyhk.performClick()
        val card = open(main, MyBankCardActivity::class.java)
        val b = card.binding
        // The card already stored on the server is loaded into the form.
        waitFor { b.editBankCard.s == "6222021002112345678" }
        b.editBankCard.setText("6217000010001234569")
        b.editBankName.setText("中国建设银行")
        // a right date but a wrong check digit: the app does not check it
        b.editPersonCard.setText("110105194912310021")
        b.tvSave.performClick()
        waitFor { card.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(card).resultCode)
        val saved = server.account("13800005678")!!["bankCard"] as Map<*, *>
        assertEquals(listOf("6217000010001234569", "中国建设银行", "110105194912310021", "9001"),
            listOf("cardId", "bankName", "idCardNo", "id").map { saved[it] })
    }

    @Test
    fun settingsMaskPhoneAndUploadANewAvatar() {
        val set = settings()
        // Only the first 3 and last 4 digits of 13800005678 are shown.
        assertEquals("138 **** 5678", set.binding.tvPhone.s)
        // The picker cannot run on the host: its result callback gets the cropped file.
        set.binding.imgHead.performClick()
        opened(set, PictureSelectorActivity::class.java)
        // The file's content does not matter; the test checks only that the server stored a key
        // under avatar/.
        val cropped = File(app.cacheDir, "crop.png").apply { writeBytes(ByteArray(64)) }
        // path and cutPath point to the same file, standing for the cropped image.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { path = cropped.path; cutPath = cropped.path }))
        waitFor { toast() == "已修改" }
        val avatar = server.account("13800005678")!!["avatar"].toString()
        assertTrue(avatar, avatar.startsWith("avatar/"))
    }

    @Test
    fun settingsClearTheCacheAndCheckForUpdates() {
        // 1,572,864 bytes is 1.5 × 1,048,576, so it shows as 1.5M while the rest of the cache is
        // near empty.
        val junk = File(app.cacheDir, "junk.bin").apply { writeBytes(ByteArray(1_572_864)) }
        val b = settings().binding
        assertEquals("1.5M", b.tvCachSize.s)
        b.llayoutClear.performClick()
        // Clearing deletes the file and shows 0.0M.
        assertEquals("0.0M", b.tvCachSize.s)
        assertFalse(junk.exists())
        b.checkNew.performClick()
        waitFor { toast() == "已经是最新版本" }
    }

    @Test
    fun settingsOpenTheAppsNotificationSettings() {
        val set = settings()
        set.binding.llayoutNoticeSet.performClick()
        val notice = nextStarted(set)!!
        // The screen opens Android's per-app notification settings with this package as the extra.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", notice.action)
        assertEquals(app.packageName, notice.getStringExtra("android.provider.extra.APP_PACKAGE"))
    }

    @Test
    fun settingsOpenTheAgreements() {
        val b = settings().binding
        // The user terms, privacy and about-us rows use types 31, 21 and 27; these pages are
        // started outside the settings activity, so opened is given null.
        for ((row, type) in listOf(b.userAgreement to "31", b.privacyAgreement to "21", b.llayoutAboutUs to "27")) {
            row.performClick()
            assertEquals(type, opened(null, AboutUsActivity::class.java).getStringExtra("type"))
        }
    }

    @Test
    fun settingsLogOutToTheLoginScreen() {
        val set = settings()
        set.binding.tvOutlogin.performClick()
        var dialog: View? = null
        // The logout dialog is a fragment tagged loginOutDialog, whose view exists only after the
        // transaction runs.
        waitFor { dialog = set.supportFragmentManager.findFragmentByTag("loginOutDialog")?.view; dialog != null }
        dialog!!.findViewById<View>(com.xj.base.R.id.base_tips_confirm)!!.performClick()
        opened(null, LoginActivity::class.java)
        // Logout clears the stored token and returns to login.
        assertEquals("", SPUtil.getToken().orEmpty())
    }

    @Test
    fun changePasswordBySmsCode() {
        val set = settings()
        set.binding.llayoutEdtPassword.performClick()
        val edit = open(set, EdtPwdSendCodeActivity::class.java)
        edit.binding.tvSendCode.performClick()
        edit.binding.edtCode.setText(sentCode("13800005678"))
        edit.binding.tvNext.performClick()
        val pwd = open(edit, SetNewPasswordActivity::class.java)
        // The same password goes into both fields, so the mismatch check passes.
        for (id in listOf(R.id.edt_pwd, R.id.edt_rpwd)) pwd.findViewById<EditText>(id)!!.setText("new987654")
        pwd.findViewById<View>(R.id.tv_confirm)!!.performClick()
        waitFor { pwd.isFinishing }
        assertEquals("密码修改成功", toast())
        // The old password is now refused, so loggedIn throws.
        assertTrue(runCatching { loggedIn("13800005678", "abc123456") }.isFailure)
        loggedIn("13800005678", "new987654")
    }

    @Test
    fun changePhoneWithBothSmsCodes() {
        val set = settings()
        set.binding.llayoutEdtPhone.performClick()
        val edit = open(set, EdtPwdSendCodeActivity::class.java)
        // The old phone's code unlocks the new-phone step, and that step needs a second code sent
        // to the new number.
        with(edit.binding) {
            tvSendCode.performClick()
            edtCode.setText(sentCode("13800005678"))
            tvNext.performClick()
            waitFor { llNewPhone.visibility == View.VISIBLE }
            edtNewPhone.setText("13611112222")
            tvSendNewCode.performClick()
            edtNewCode.setText(sentCode("13611112222"))
            tvNext.performClick()
        }
        waitFor { edit.isFinishing }
        assertEquals("手机号修改成功", toast())
        // The account is now found under the new number.
        assertEquals("王明", server.account("13611112222")!!["name"])
    }

    @Test
    fun cancelAccountReturnsToLogin() {
        val set = settings()
        set.binding.llayoutZhuxiaozhanghao.performClick()
        open(set, CancelAccountActivity::class.java).binding.tvCancelAccount.performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // The account is deleted on the server before the toast is checked.
        waitFor { server.account("13800005678") == null && toast() == "账号已注销" }
        opened(null, LoginActivity::class.java)
        assertEquals("", SPUtil.getToken().orEmpty())
    }

    @Test
    fun noticeSetShowsItsLayoutUnderItsTitle() {
        val notice = launch(NoticeSetActivity::class.java).get()
        assertEquals(notice.getString(R.string.mine_txt_tongzhishezhi), notice.titleName.toString())
    }

    // Rules, branches and error paths the jobs rest on

    @Test
    fun minePageHerbalUncertifiedAndFailedProfileLoad() {
        loggedIn("13900001234", "pass1234")
        val b = minePage().binding
        assertEquals("李华 执业中药师", b.tvName.s)
        // An uncertified account hides the badge.
        assertEquals(View.GONE, b.imgAuth.visibility)
        // With the server stopped, the pull fails to load the profile and shows a failure toast.
        server.stop()
        pull(b.refreshLayout)
        waitFor { ShadowToast.showedToast("获取个人信息失败") }
    }

    @Test
    fun bankCardChecksStopBeforeAnyRequest() {
        loggedIn()
        val card = launch(MyBankCardActivity::class.java).get()
        val b = card.binding
        waitFor { b.editBankCard.s.isNotEmpty() }
        // one case per check, each on one field of the loaded card
        fun refused(field: EditText, text: String, error: String) {
            val loaded = field.s
            field.setText(text)
            ShadowToast.reset()
            b.tvSave.performClick()
            assertEquals(text, error, toast())
            field.setText(loaded)
        }
        refused(b.editBankCard, "", "银行卡号不能为空")
        // Only the last digit of the loaded number is changed, which the card check refuses; 7 is
        // refused for its length.
        refused(b.editBankCard, "6222021002112345679", "银行卡号不正确")
        refused(b.editBankCard, "7", "银行卡号不正确")
        refused(b.editBankName, "", "银行名称不能为空")
        refused(b.editNewBankName, "", "开户行名称不能为空")
        refused(b.editMasterBankName, "", "卡主名称不能为空")
        refused(b.editPersonCard, "", "身份证号不能为空")
        // The bad ID numbers are a 17-digit number, birth year 1899, month 13 and day 32, and each
        // one is refused.
        for (id in listOf("11010519491231002", "11010518991231002X", "11010519491331002X", "11010519491232002X"))
            refused(b.editPersonCard, id, "身份证号不正确")
        // None of the refused saves sent the save request, and the screen stays open.
        assertFalse(server.requests.contains("POST /user/pharmacist/bank/card/addOrUpdate"))
        assertFalse(card.isFinishing)
    }

    @Test
    fun allCountTabFiltersByPickedDates() {
        loggedIn()
        // changeType 1 selects the all-count tab.
        val audit = launch(AuditMainActivity::class.java, Intent(app, AuditMainActivity::class.java).putExtra("changeType", 1)).get()
        assertEquals(1, audit.binding.mViewPager.currentItem)
        val all = audit.supportFragmentManager.fragments.filterIsInstance<AllCountFragment>().single()
        val list = all.binding.rvmAudit
        // The unfiltered list holds 5 rows, the same as the total on the mine page.
        waitFor { rows(list) == 5 }
        // A start date of May 18 leaves only prescriptions 112 and 113.
        pickDate(all.binding.llStartTime, 2024, 5, 18)
        waitFor { rows(list) == 2 }
        // The picked date is shown without zero padding.
        assertEquals("2024-5-18", all.binding.tvStartTime.s)
        assertEquals(setOf("112", "113"), all.auditMainAdapter!!.data.map { it.id }.toSet())
        // An end date before the start date leaves no rows and shows the no-data label.
        pickDate(all.binding.llEndTime, 2024, 5, 17)
        waitFor { rows(list) == 0 }
        assertEquals(View.VISIBLE, all.binding.tvNotdata.visibility)
    }
}
