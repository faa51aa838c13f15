/*
 * Account settings screen: it shows the avatar, name, masked phone number and cache size, and
 * sends each tapped row to an action or another screen. initView injects the OSS upload service
 * and builds the version-check presenter. onResume fetches user info, and onGetUserInfoSuc stores
 * it in userInfo, which the phone and password rows need before they can open the code-sending
 * screen. Picking an avatar uploads the cropped image, reads the returned key and passes it to
 * postInfo, whose presenter reports back through onEdtUserInfoSuc or onEdtUserInfoFailed. Checking
 * for updates compares the server version with the installed versionName; when they differ, a
 * dialog offers to bind UpdateService with the APK URL.
 */
package com.xj.xy51.pharmacist.mine.view.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.IBinder
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.xj.base.bean.CommonBean
import com.xj.base.bean.LoginEvent
import com.xj.base.bean.UserInfo
import com.xj.base.bean.VersionBean
import com.xj.base.dialog.LoginOutDialog
import com.xj.base.dialog.VersionUpdateDialog
import com.xj.base.http.UpdateService
import com.xj.base.listener.CallBackListener
import com.xj.base.presenter.CheckVersionP
import com.xj.base.presenter.EdtUserInfoP
import com.xj.base.presenter.GetUserInfoP
import com.xj.base.utils.CacheDataManager
import com.xj.base.utils.SPUtil
import com.xj.base.utils.takePhoto
import com.xj.login_export.entity.OSSEntity
import com.xj.login_export.service.OSSService
import com.xj.xy51.pharmacist.mine.R
import com.xj.xy51.pharmacist.mine.contract.SetContract
import com.xj.xy51.pharmacist.mine.databinding.ActivitySetBinding
import com.xj.xy51.pharmacist.mine.presenter.SetPresenter
import com.yleanlink.image_glide.GlideUtil
import com.yleanlink.mvp.BaseMVPActivity
import com.yleanlink.utils.GlideUtils
import com.yleanlink.utils.ScreenUtils
import com.yleanlink.utils.ToastUtil
import com.yleanlink.utils.show
import java.io.File
import org.greenrobot.eventbus.EventBus

class SetActivity :
    BaseMVPActivity<SetPresenter, ActivitySetBinding>(),
    SetContract.View,
    View.OnClickListener,
    GetUserInfoP.OnGetUserInfoListener,
    EdtUserInfoP.OnEdtUserInfoListener, CheckVersionP.OnCheckVersionListener {
    /**
     * Filled by ARouter.inject in initView and null before that. Every use goes through ?., so if
     * no provider is found, avatar uploads silently do nothing.
     */
    @JvmField
    @Autowired
    var ossService: OSSService? = null

    /**
     * Compared with the result code, not a request code, in the launch callback below.
     */
    private val JUMP_EDT_NICK = 101

    /**
     * Holds the avatar key taken from the last successful OSS upload response; starts empty.
     */
    var imgUrl = ""

    private val localPath: MutableMap<Int, MutableList<LocalMedia>> = LinkedHashMap()

    var getUserInfoP: GetUserInfoP? = null

    /**
     * Set only by onGetUserInfoSuc. While it is null, the phone and password rows refetch instead
     * of navigating.
     */
    var userInfo: UserInfo? = null

    var checkVersionP: CheckVersionP? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before any use of ossService, since this call is what fills that field.
        ARouter.getInstance().inject(this)
        titleName = getString(R.string.mine_title_set)

        initClick()

        checkVersionP = CheckVersionP(this, activity)
    }

    override fun obtainData() {
        //获取缓存大小
        binding.tvCachSize.text = CacheDataManager.getTotalCacheSize(activity)
    }

    override fun onResume() {
        super.onResume()
        // The presenter is created and asked for data only on the first resume. Later resumes
        // reuse it and just reattach this listener, so coming back from another screen does not
        // refetch.
        if (getUserInfoP == null) {
            getUserInfoP = GetUserInfoP(this)
            getUserInfoP!!.getUserInfo()
        }
        getUserInfoP?.setOnGetUserInfoPresenter1(this)
    }

    private fun initClick() {
        binding.llayoutNick.setOnClickListener(this)
        binding.llayoutEdtPhone.setOnClickListener(this)
        binding.llayoutEdtPassword.setOnClickListener(this)
        binding.llayoutAboutUs.setOnClickListener(this)
        binding.llayoutNoticeSet.setOnClickListener(this)
        binding.imgHead.setOnClickListener(this)
        binding.tvOutlogin.setOnClickListener(this)
        binding.llayoutClear.setOnClickListener(this)
        binding.checkNew.setOnClickListener(this)
        binding.llayoutZhuxiaozhanghao.setOnClickListener(this)

        binding.userAgreement.setOnClickListener(this)
        binding.privacyAgreement.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_head -> { //头像
                clickHead()
            }
            R.id.llayout_nick -> { //昵称
            }
            R.id.llayout_edt_phone -> { //修改手机号码
                // A null mobile and an empty mobile are handled alike: trigger another fetch and
                // tell the user, because the next screen is given this phone number.
                if (userInfo?.mobile == null || (userInfo?.mobile) == "") {
                    getUserInfoP?.getUserInfo()
                    ToastUtil.showShort("手机号码为空,正在为您重新获取")
                } else {
                    // Both rows open the same activity; this one passes fromPage 2 and the
                    // password row passes 1.
                    startActivity(
                        Intent(
                            this@SetActivity,
                            EdtPwdSendCodeActivity::class.java
                        ).putExtra("phone", userInfo?.mobile ?: "").putExtra("fromPage", 2)
                    )
                }
            }
            R.id.llayout_edt_password -> { //修改密码
                if (userInfo?.mobile == null || (userInfo?.mobile) == "") {
                    getUserInfoP?.getUserInfo()
                    ToastUtil.showShort("手机号码为空,正在为您重新获取")
                } else {
                    startActivity(
                        Intent(
                            this@SetActivity,
                            EdtPwdSendCodeActivity::class.java
                        ).putExtra("phone", userInfo?.mobile ?: "").putExtra("fromPage", 1)
                    )
                }
            }
            R.id.llayout_about_us -> { //关于
                    ARouter.getInstance()
                        .build("/mine/aboutUsActivity")
                        .withString("type", "27")
                        .navigation()
            }
            R.id.llayout_notice_set -> { //通知权限管理
                // The first intent carries both the android.provider extras and the
                // app_package/app_uid keys. If starting it throws, the same intent object is
                // retargeted to the app details page and still carries the earlier extras.
                val intent = Intent()
                try {
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                    intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
                    intent.putExtra("app_package", packageName)
                    intent.putExtra("app_uid", applicationInfo.uid)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.putExtra("package", packageName)
                    startActivity(intent)
                }
            }
            R.id.tv_outlogin -> { //退出登录
                val loginOutDialog = LoginOutDialog(this@SetActivity)
                loginOutDialog.setOnClickListener1(object : LoginOutDialog.OnClickListener {
                    override fun onClick(type: Int) {
                        if (type == 1) { //退出登录
                            // Only dialog choice 1 logs out. The stored token is blanked and
                            // LoginEvent(1) is posted for EventBus subscribers; this screen itself
                            // does nothing more.
                            SPUtil.setToken("")
                            EventBus.getDefault().post(LoginEvent(1))
                        }
                    }
                })
                loginOutDialog.show(supportFragmentManager, "loginOutDialog")
            }
            R.id.llayout_clear -> { //清除缓存
                CacheDataManager.clearAllCache(activity)
                // The label is set to a fixed text rather than measured again after clearing.
                binding.tvCachSize.text = "0.0M"
            }

            R.id.check_new -> { //检查更新
                checkVersionP?.CheckVersion("prod", "药师端安卓")

            }

            R.id.llayout_zhuxiaozhanghao ->{
                startActivity(Intent(activity,CancelAccountActivity::class.java))
            }

            R.id.userAgreement ->{
                ARouter.getInstance()
                    .build("/mine/aboutUsActivity")
                    .withString("type", "31")
                    .navigation()
            }

            R.id.privacyAgreement ->{
                ARouter.getInstance()
                    .build("/mine/aboutUsActivity")
                    .withString("type", "21")
                    .navigation()
            }

        }
    }

    override fun onGetUserInfoSuc(result: UserInfo) {
        userInfo = result
        // Each field is written only when it is non-null, so a missing value leaves whatever the
        // view already shows.
        result.avatar?.let {//头像
            GlideUtils.circleImg(
                binding.imgHead,
                R.drawable.default_img, it
            )
        }

        if (result.name != null) {//昵称
            binding.tvName.text = result.name
        }

        if (result.mobile != null) {//手机号
            binding.tvPhone.text = dealPhoneNumber(result.mobile.toString())

        }

    }


    /**
     * 对手机号码中间四位变*处理
     */
    private fun dealPhoneNumber(phoneNumber: String): String {
        // Walks every index: positions 3 to 6 become '*', the others are copied, and a space
        // follows index 2 and index 6 unless that index is the last. Example: 13812345678 gives
        // "138 **** 5678", 123 gives "123" with no trailing space, and an empty string returns
        // empty.
        val length = phoneNumber.length
        val sb = StringBuilder()
        if (length > 0) {
            var i = 0
            while (true) {
                val next = i + 1
                if (i > 2 && i < 7) {
                    sb.append("*")
                } else {
                    sb.append(phoneNumber[i])
                }
                //在第3位和第7位后增加空格
                if ((i == 2 || i == 6) && i != length - 1) {
                    sb.append(" ")
                }
                if (next >= length) {
                    break
                }
                i = next
            }
        }
        return sb.toString()
    }

    /**
     * 点击头像
     */
    private fun clickHead() {
        // A null or empty pick returns early. Otherwise the upload starts, and the preview is
        // loaded from the local cropped file at once, before the upload finishes.
        this.takePhoto(1, object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: MutableList<LocalMedia>?) {
                if (result.isNullOrEmpty()) return
                // beforeNetwork and afterNetwork bracket the upload, so the loading state is
                // cleared on both success and error.
                ossService?.upload(File(result[0].cutPath), "avatar", "0", object : OSSService.Callback {
                    override fun onSubscribe() {
                        super.onSubscribe()
                        beforeNetwork()
                    }
                    override fun onSuccess(url: String) {
                        // The string result is parsed as CommonBean JSON, and its key is what gets
                        // saved on the profile through postInfo.
                        val bean = Gson().fromJson(url, CommonBean::class.java)
                        imgUrl = bean.key.toString()

                        postInfo(imgUrl)
                        afterNetwork()
                    }

                    override fun onError(error: String) {
                        afterNetwork()
                    }

                    // This overload is left empty, so only the string callback drives the profile
                    // update.
                    override fun onSuccess(entity: OSSEntity) {
                    }

                })
                GlideUtil.loadImageCircle(binding.imgHead,result[0].cutPath ?: "",
                    ScreenUtils.dp2px(8f))
            }

            override fun onCancel() {
            }

        })
    }

    /**
     * Builds a new presenter on every call and registers this activity for its result. The first
     * argument is passed empty and the image key is passed second.
     */
    fun postInfo(img :String) {  //上传参数

        val presenter = EdtUserInfoP(this@SetActivity)
        presenter.setOnGetUserInfoPresenter1(this@SetActivity)
        presenter.edtUserInfo("", img)
    }

    override fun onEdtUserInfoSuc(result: String) {
        show("已修改")
    }

    override fun onEdtUserInfoFailed(result: String) {
        show(result)
    }

    /**
     * A null result and equal version strings both count as up to date. A different version with a
     * null or empty downloadUrl shows nothing at all.
     */
    override fun OnCheckVersiongSuc(result: VersionBean?) {
        if (result != null) {
            if (result.version == getVersionName()) {
                show("已经是最新版本")
            } else {
                if (result.downloadUrl != null && result.downloadUrl.toString().isNotEmpty()) {
                    val versionUpdateDialog =
                        VersionUpdateDialog(this@SetActivity, result.changeLog.toString())
                    versionUpdateDialog.setOnClickListener1(object :
                        VersionUpdateDialog.OnClickListener {
                        override fun onClick(type: Int) {
                            if (type == 1) { //去更新
                                show("已在后台下载，请等待下载完成后安装")
                                // Once bound, the connection only attaches an empty progress
                                // listener, so no download progress is shown on this screen.
                                val connection: ServiceConnection = object : ServiceConnection {
                                    override fun onServiceConnected(
                                        componentName: ComponentName,
                                        binder: IBinder
                                    ) {
                                        val updateBinder: UpdateService.Binder =
                                            binder as UpdateService.Binder
                                        val updateService: UpdateService? = updateBinder.service
                                        updateService?.setUpdateProgressListner1(object :
                                            CallBackListener {
                                            override fun CallBack(code: Int, resultInt: Int) {
                                            }
                                        })
                                    }

                                    override fun onServiceDisconnected(componentName: ComponentName) {}
                                }
                                val intent =
                                    Intent(this@SetActivity.context, UpdateService::class.java)
                                intent.putExtra("apkUrl", result.downloadUrl)
                                // BIND_AUTO_CREATE creates the service if it is not already
                                // running; the apkUrl extra travels with the binding intent.
                                this@SetActivity.context.bindService(
                                    intent,
                                    connection,
                                    Context.BIND_AUTO_CREATE
                                )
                            }
                        }
                    })
                    versionUpdateDialog.show(supportFragmentManager, "versionUpdateDialog")
                }
            }
        } else {
            show("已经是最新版本")
        }
    }

    override fun OnCheckVersiongFailed(result: String) {
        show(result)
    }


    fun applyCamera() {
    }

    fun onCameraDenied() {
    }

    override fun onGetUserInfoFailed(result: String) {
    }

    /**
     * Registered during construction, as the Activity Result API requires. The name label is
     * updated from the returned "name" extra only when resultCode equals JUMP_EDT_NICK.
     */
    private val launch = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it?.resultCode == JUMP_EDT_NICK) {
            val data: Intent? = it.data
            binding.tvName.text = data?.getStringExtra("name")
        }
    }

    @Throws(Exception::class)
    private fun getVersionName(): String {
        // A null versionName becomes an empty string, and OnCheckVersiongSuc compares it with
        // VersionBean.version as a plain string.
        val packInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
        return packInfo.versionName ?: ""
    }
}
