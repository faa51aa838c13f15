package com.xj.xy51.pharmacist.mine

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.blankj.utilcode.util.PathUtils
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.xj.base.utils.SPUtil
import com.xj.xy51.pharmacist.AppTest
import com.xj.xy51.pharmacist.home.view.activity.PrescriptionDetailsActivity
import com.xj.xy51.pharmacist.login.view.activity.LoginActivity
import com.xj.xy51.pharmacist.mine.view.activity.AboutUsActivity
import com.xj.xy51.pharmacist.mine.view.activity.AuditMainActivity
import com.xj.xy51.pharmacist.mine.view.activity.BusinessCardActivity
import com.xj.xy51.pharmacist.mine.view.activity.CancelAccountActivity
import com.xj.xy51.pharmacist.mine.view.activity.EdtPwdSendCodeActivity
import com.xj.xy51.pharmacist.mine.view.activity.MyBankCardActivity
import com.xj.xy51.pharmacist.mine.view.activity.NoticeSetActivity
import com.xj.xy51.pharmacist.mine.view.activity.SetActivity
import com.xj.xy51.pharmacist.mine.view.activity.SetNewPasswordActivity
import com.xj.xy51.pharmacist.mine.view.activity.SignatureActivity
import com.xj.xy51.pharmacist.mine.view.activity.SignatureManagerActivity
import com.xj.xy51.pharmacist.mine.view.fragment.AllCountFragment
import com.xj.xy51.pharmacist.mine.view.fragment.MineFragment
import com.xj.xy51.pharmacist.mine.view.fragment.TodayCountFragment
import com.xj.xy51.pharmacist.view.activity.MainActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class MineJobsTest : AppTest() {

    private lateinit var main: ActivityController<MainActivity>

    /** MainActivity with its mine tab chosen, once the profile has arrived. */
    private fun minePage(): MineFragment {
        main = launch(MainActivity::class.java)
        main.get().binding.llayoutMine.performClick()
        val mine = main.get().supportFragmentManager.findFragmentByTag("MineFragment") as MineFragment
        waitFor { mine.isVisible && mine.binding.tvName.text.isNotEmpty() }
        return mine
    }

    /** The next screen [from] (or the app) opened, once it has been opened. */
    private fun opened(from: Activity?, cls: Class<*>): Intent {
        var intent: Intent? = null
        waitFor { intent = nextStarted(from); intent != null }
        assertEquals(cls.name, intent!!.component?.className)
        return intent!!
    }

    private fun <T : Activity> open(from: Activity?, cls: Class<T>): T = launch(cls, opened(from, cls)).get()

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Reviews prescription [id] on the server as the logged-in pharmacist (status 2 passes it). */
    private fun review(id: String) {
        val request = Request.Builder().header("token", SPUtil.getToken()!!)
            .url(server.url + "hospital/pharmacist/pres/check?id=$id&status=2").build()
        OkHttpClient().newCall(request).execute().close()
    }

    private fun requests(path: String) = server.requests.count { it == path }

    private fun rows(list: RecyclerView): Int = list.adapter!!.itemCount

    private fun qrText(view: ImageView): String {
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    /** A pull to refresh, once the indicator has settled after the loads before it. */
    private fun pullDown(layout: SmartRefreshLayout) {
        idle(1)
        layout.autoRefresh()
        idle(2)
    }

    private fun pickDate(year: Int, month: Int, day: Int) {
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month - 1, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    // ---------------------------------------------------------------- one test per job

    @Test
    fun job24_minePageShowsProfileAndCountsAndPullToRefreshReloadsThem() {
        loggedIn()
        val b = minePage().binding
        waitFor { b.tvAllCount.text.toString() == "5" }
        assertEquals("王明 执业西药师", b.tvName.text.toString())
        assertEquals("13800005678", b.tvPhone.text.toString())
        assertEquals(View.VISIBLE, b.imgAuth.visibility)
        assertEquals("0", b.tvTodayCount.text.toString())
        review("101")
        val profiles = requests("GET /user/phar/doctor/info")
        pullDown(b.refreshLayout)
        waitFor { b.tvTodayCount.text.toString() == "1" }
        assertEquals("6", b.tvAllCount.text.toString())
        assertTrue(requests("GET /user/phar/doctor/info") > profiles)
    }

    @Test
    fun job25_signatureIsMadeWhenMissingAndThenShownByTheManager() {
        loggedIn("13900001234", "pass1234")
        val mine = minePage()
        mine.binding.llayoutSignInput.performClick()
        val sign = open(main.get(), SignatureActivity::class.java)
        val pad = sign.binding.signatureView
        touch(pad, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(pad, MotionEvent.ACTION_MOVE, 60f, 40f)
        touch(pad, MotionEvent.ACTION_UP, 90f, 20f)
        sign.binding.tvSave.performClick()
        waitFor { sign.isFinishing }
        assertEquals("保存成功", toast())
        val key = server.account("13900001234")!!["signature"].toString()
        assertTrue(key, key.startsWith("signature/"))
        mine.binding.llayoutSignInput.performClick()
        open(main.get(), SignatureManagerActivity::class.java)
        waitFor { server.requests.contains("GET /files/$key") }
    }

    @Test
    fun job26_auditStatisticsTodayTabPagesAndOpensDetails() {
        loggedIn()
        (101..111).forEach { review(it.toString()) }
        val mine = minePage()
        mine.binding.llTodayCount.performClick()
        val audit = open(main.get(), AuditMainActivity::class.java)
        assertEquals(0, audit.binding.mViewPager.currentItem)
        val today = audit.supportFragmentManager.fragments.filterIsInstance<TodayCountFragment>().single()
        val list = today.binding.rvmAudit
        waitFor { rows(list) == 10 }
        idle(1)
        today.binding.refreshLayout.autoLoadMore()
        idle(2)
        waitFor { rows(list) == 11 }
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        val first = today.auditMainAdapter!!.data[0].id
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = opened(audit, PrescriptionDetailsActivity::class.java)
        assertEquals(first, details.getStringExtra("id"))
        val loads = requests("GET /hospital/pharmacist/pres/reviewerDataList")
        shadowOf(audit).receiveResult(details, 101, null)
        waitFor { requests("GET /hospital/pharmacist/pres/reviewerDataList") > loads && rows(list) == 10 }
    }

    @Test
    fun job27_businessCardShowsCodesSavesAndSharesToWeChat() {
        loggedIn()
        minePage().binding.llMineWdmp.performClick()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val card = open(main.get(), BusinessCardActivity::class.java)
        val b = card.binding
        waitFor { b.tvUserName.text.toString() == "王明" }
        assertEquals("主管药师", b.tvUserJobName.text.toString())
        assertEquals("仁和互联网医院", b.tvUserHospital.text.toString())
        assertEquals("https://share.example/home?id=8801", qrText(b.ivQrCode))
        b.rbDoctor.performClick()
        assertEquals("https://share.example/home?id=8801", qrText(b.ivQrCode))

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        b.btnSave.performClick()
        assertEquals("保存成功", toast())
        val saved = File(PathUtils.getExternalDcimPath(), "Camera").listFiles()!!.single()
        assertTrue(saved.name.endsWith(".png") && saved.length() > 0)

        // The WeChat app is not on the host: a stand-in package with WeChat's signature lets the
        // SDK take the request, which it sends as an activity start to WeChat.
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(sig))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
        for ((button, scene) in listOf(com.xj.base.R.id.base_share_wechat to 0, com.xj.base.R.id.base_share_wechat_pyq to 1)) {
            b.btnShare.performClick()
            val sheet = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().last()
            sheet.findViewById<View>(button)!!.performClick()
            var sent: Intent? = null
            waitFor { sent = nextStarted(); sent?.component?.packageName == "com.tencent.mm" }
            assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent!!.component!!.className)
            assertEquals(scene, sent!!.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1))
        }
        assertEquals(2, requests("GET /shopstore/doctor/userGift/invite/qrcode"))
        // what was shared is the server's PNG image of the invite code
        val shared = File(PathUtils.getExternalPicturesPath()).listFiles()!!.filter { it.name.endsWith(".png") }
        assertTrue(shared.isNotEmpty() && shared.all { it.readBytes().copyOf(4).contentEquals(byteArrayOf(-119, 80, 78, 71)) })
    }

    @Test
    fun job28_bankCardLoadsAndSavesValidInput() {
        loggedIn()
        minePage().binding.llMineWdyhk.performClick()
        val card = open(main.get(), MyBankCardActivity::class.java)
        val b = card.binding
        waitFor { b.editBankCard.text.toString() == "6222021002112345678" }
        assertEquals("王明", b.editMasterBankName.text.toString())
        assertEquals("11010519491231002X", b.editPersonCard.text.toString())
        b.editBankCard.setText("6217000010001234569")
        b.editBankName.setText("中国建设银行")
        b.editPersonCard.setText("110101199003070011")
        b.tvSave.performClick()
        waitFor { card.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(card).resultCode)
        val saved = server.account("13800005678")!!["bankCard"] as Map<*, *>
        assertEquals("6217000010001234569", saved["cardId"])
        assertEquals("中国建设银行", saved["bankName"])
        assertEquals("9001", saved["id"])
    }

    @Test
    fun job29_settingsShowProfileChangeAvatarClearCacheAndLogOut() {
        loggedIn()
        val junk = File(app.cacheDir, "junk.bin").apply { writeBytes(ByteArray(1_572_864)) }
        minePage().binding.flayoutSet.performClick()
        val set = open(main.get(), SetActivity::class.java)
        val b = set.binding
        waitFor { b.tvPhone.text.toString() == "138 **** 5678" }
        assertEquals("王明", b.tvName.text.toString())
        assertEquals("1.5M", b.tvCachSize.text.toString())

        // The picker cannot run on the host: its result callback gets the cropped file.
        b.imgHead.performClick()
        opened(set, PictureSelectorActivity::class.java)
        val cropped = File(app.cacheDir, "crop.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { path = cropped.path; cutPath = cropped.path }))
        waitFor { toast() == "已修改" }
        val avatar = server.account("13800005678")!!["avatar"].toString()
        assertTrue(avatar, avatar.startsWith("avatar/"))

        b.llayoutClear.performClick()
        assertEquals("0.0M", b.tvCachSize.text.toString())
        assertFalse(junk.exists())

        b.llayoutNoticeSet.performClick()
        val notice = nextStarted(set)!!
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", notice.action)
        assertEquals(app.packageName, notice.getStringExtra("android.provider.extra.APP_PACKAGE"))

        for ((row, type) in listOf(b.userAgreement to "31", b.privacyAgreement to "21", b.llayoutAboutUs to "27")) {
            row.performClick()
            assertEquals(type, opened(null, AboutUsActivity::class.java).getStringExtra("type"))
        }

        b.checkNew.performClick()
        waitFor { toast() == "已经是最新版本" }

        b.tvOutlogin.performClick()
        waitFor { set.supportFragmentManager.findFragmentByTag("loginOutDialog")?.view != null }
        val dialog = set.supportFragmentManager.findFragmentByTag("loginOutDialog") as DialogFragment
        dialog.requireView().findViewById<View>(com.xj.base.R.id.base_tips_confirm)!!.performClick()
        opened(null, LoginActivity::class.java)
        assertEquals("", SPUtil.getToken().orEmpty())
    }

    @Test
    fun job30_changePhoneWithBothSmsCodes() {
        loggedIn()
        minePage().binding.flayoutSet.performClick()
        val set = open(main.get(), SetActivity::class.java)
        waitFor { set.binding.tvPhone.text.isNotEmpty() }
        set.binding.llayoutEdtPhone.performClick()
        val edit = open(set, EdtPwdSendCodeActivity::class.java)
        val b = edit.binding
        b.tvSendCode.performClick()
        b.edtCode.setText(sentCode("13800005678"))
        b.tvNext.performClick()
        waitFor { b.llNewPhone.visibility == View.VISIBLE }
        b.edtNewPhone.setText("13611112222")
        b.tvSendNewCode.performClick()
        b.edtNewCode.setText(sentCode("13611112222"))
        b.tvNext.performClick()
        waitFor { edit.isFinishing }
        assertEquals("手机号修改成功", toast())
        assertNull(server.account("13800005678"))
        main.pause().resume()
        val mine = main.get().supportFragmentManager.findFragmentByTag("MineFragment") as MineFragment
        waitFor { mine.binding.tvPhone.text.toString() == "13611112222" }
    }

    @Test
    fun job31_cancelAccountReturnsToLogin() {
        loggedIn()
        minePage().binding.flayoutSet.performClick()
        val set = open(main.get(), SetActivity::class.java)
        set.binding.llayoutZhuxiaozhanghao.performClick()
        val cancel = open(set, CancelAccountActivity::class.java)
        cancel.binding.tvCancelAccount.performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        waitFor { server.account("13800005678") == null && toast() == "账号已注销" }
        opened(null, LoginActivity::class.java)
        assertEquals("", SPUtil.getToken().orEmpty())
    }

    @Test
    fun job32_noticeSetAndSetNewPasswordShowTheirLayouts() {
        val notice = launch(NoticeSetActivity::class.java).get()
        assertEquals(notice.getString(R.string.mine_txt_tongzhishezhi), notice.titleName.toString())
        assertTrue(texts(notice).any { it.contains("允许本应用发送通知") })
        val password = launch(SetNewPasswordActivity::class.java).get()
        assertTrue(texts(password).contains("设置新密码"))
    }

    // ---------------------------------------------------------------- rules, branches, errors

    @Test
    fun minePageHerbalUncertifiedAndFailedProfileLoad() {
        loggedIn("13900001234", "pass1234")
        val b = minePage().binding
        assertEquals("李华 执业中药师", b.tvName.text.toString())
        assertEquals(View.GONE, b.imgAuth.visibility)
        server.stop()
        pullDown(b.refreshLayout)
        waitFor { ShadowToast.showedToast("获取个人信息失败") }
    }

    @Test
    fun bankCardChecksStopBeforeAnyRequest() {
        loggedIn()
        val card = launch(MyBankCardActivity::class.java).get()
        val b = card.binding
        waitFor { b.editBankCard.text.toString().isNotEmpty() }
        fun save(cardNo: String, bank: String, id: String): String? {
            b.editBankCard.setText(cardNo)
            b.editBankName.setText(bank)
            b.editPersonCard.setText(id)
            b.tvSave.performClick()
            return toast()
        }
        assertEquals("银行卡号不能为空", save("", "工行", "11010519491231002X"))
        assertEquals("银行卡号不正确", save("6222021002112345679", "工行", "11010519491231002X"))
        assertEquals("银行卡号不正确", save("7", "工行", "11010519491231002X"))
        // an even-length number with a right check digit passes on to the next field
        assertEquals("银行名称不能为空", save("4111111111111111", "", "11010519491231002X"))
        assertEquals("身份证号不正确", save("4111111111111111", "工行", "110105194913310021"))
        assertEquals("身份证号不正确", save("4111111111111111", "工行", "11010518991231002X"))
        assertEquals("身份证号不正确", save("4111111111111111", "工行", "11010519491231002"))
        assertEquals(0, requests("POST /user/pharmacist/bank/card/addOrUpdate"))
        assertFalse(card.isFinishing)
    }

    @Test
    fun allCountTabFiltersByPickedDates() {
        loggedIn()
        val audit = launch(AuditMainActivity::class.java, Intent(app, AuditMainActivity::class.java).putExtra("changeType", 1)).get()
        assertEquals(1, audit.binding.mViewPager.currentItem)
        val all = audit.supportFragmentManager.fragments.filterIsInstance<AllCountFragment>().single()
        val list = all.binding.rvmAudit
        waitFor { rows(list) == 5 }
        all.binding.llStartTime.performClick()
        pickDate(2024, 5, 18)
        waitFor { rows(list) == 2 }
        assertEquals("2024-5-18", all.binding.tvStartTime.text.toString())
        assertEquals(setOf("112", "113"), all.auditMainAdapter!!.data.map { it.id }.toSet())
        all.binding.llEndTime.performClick()
        pickDate(2024, 5, 17)
        waitFor { rows(list) == 0 }
        assertEquals(View.VISIBLE, all.binding.tvNotdata.visibility)
    }

    @Test
    fun changePasswordCodeIsCheckedBeforeTheNewPasswordScreen() {
        loggedIn()
        val edit = launch(EdtPwdSendCodeActivity::class.java,
            Intent(app, EdtPwdSendCodeActivity::class.java).putExtra("phone", "13800005678").putExtra("fromPage", 1)).get()
        assertEquals("修改密码", edit.titleName.toString())
        edit.binding.tvSendCode.performClick()
        val code = sentCode("13800005678")
        edit.binding.edtCode.setText("000000".takeIf { it != code } ?: "111111")
        edit.binding.tvNext.performClick()
        waitFor { toast() == "验证码错误" }
        assertNull(nextStarted(edit))
        edit.binding.edtCode.setText(code)
        edit.binding.tvNext.performClick()
        val next = opened(edit, SetNewPasswordActivity::class.java)
        assertEquals("13800005678", next.getStringExtra("phone"))
        assertEquals(32, next.getStringExtra("code")!!.length)
        assertTrue(edit.isFinishing)
    }

    @Test
    fun signatureMustBeDrawnBeforeUpload() {
        loggedIn("13900001234", "pass1234")
        val sign = launch(SignatureActivity::class.java).get()
        sign.binding.tvSave.performClick()
        assertEquals("请先签名", toast())
        touch(sign.binding.signatureView, MotionEvent.ACTION_DOWN, 5f, 5f)
        sign.binding.tvClear.performClick()
        sign.binding.tvSave.performClick()
        assertEquals("请先签名", toast())
        waitFor { true }
        assertEquals(0, requests("POST /system/oss/upload"))
        assertFalse(sign.isFinishing)
    }
}
