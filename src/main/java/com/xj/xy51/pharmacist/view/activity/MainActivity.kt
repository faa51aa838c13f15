/*
 * Hosts the pharmacist app's main screen: a three-item bottom bar that switches between a home
 * fragment and a mine fragment, plus startup checks. initView lays out the tabs, adds the
 * fragments, starts push and the SDK, asks for a version check, and starts the real-name signature
 * check. That check loops: an unsigned account opens a signing web view, its result triggers
 * GetSignInfo, and an empty signature starts the check again. EventBus is registered in onStart
 * and unregistered in onDestroy, and login-state events drive logout. A version result whose name
 * differs from the installed one can bind UpdateService to download an APK.
 */
package com.xj.xy51.pharmacist.view.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.IBinder
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentTransaction
import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.android.arouter.launcher.ARouter
import com.xj.base.bean.LoginEvent
import com.xj.base.bean.SignInfoBean
import com.xj.base.bean.VersionBean
import com.xj.base.dialog.AuthTipsDialog
import com.xj.base.dialog.VersionUpdateDialog
import com.xj.base.events.GetUserInfoSucEventbus
import com.xj.base.events.MsgCount
import com.xj.base.http.UpdateService
import com.xj.base.listener.CallBackListener
import com.xj.base.presenter.CheckVersionP
import com.xj.base.presenter.GetSignInfoPresenter
import com.xj.base.presenter.PharRealNameAuthP
import com.xj.base.utils.ExitUtil
import com.xj.base.utils.SPUtil
import com.xj.base.web.WebviewUrlFDD2
import com.xj.xy51.pharmacist.R
import com.xj.xy51.pharmacist.contract.MainContract
import com.xj.xy51.pharmacist.databinding.ActivityMainBinding
import com.xj.xy51.pharmacist.home.view.fragment.HomeFragment
import com.xj.xy51.pharmacist.manager.SDKManager
import com.xj.xy51.pharmacist.mine.view.fragment.MineFragment
import com.xj.xy51.pharmacist.presenter.MainPresenter
import com.xj.xy51.pharmacist.push.PushMsgImpl
import com.xj.xy51.pharmacist.task.refreshTokenTask
import com.yleanlink.mvp.BaseMVPActivity
import com.yleanlink.mvp.manager.AppManager
import com.yleanlink.utils.ToastUtil
import com.yleanlink.utils.show
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity:
    BaseMVPActivity<MainPresenter, ActivityMainBinding>(),
    MainContract.View, CheckVersionP.OnCheckVersionListener {

    /**
     * Selected tab: 1 is home, 2 is article, 3 is mine. Only the click listener changes it, and
     * initFragment reads it to pick the first page shown.
     */
    var tabIndex = 1

    var checkVersionP:CheckVersionP?=null
    var getSignInfoPre:GetSignInfoPresenter?=null

    /**
     * Created eagerly, but initFragment replaces these with the fragment manager's restored
     * instances after a recreation. Any code that uses them must run after initFragment.
     */
    var homeFragment: HomeFragment = HomeFragment()
    var mineFragment: MineFragment = MineFragment()
    var exitUtil: ExitUtil? = null
    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen comes back to the foreground, and EventBus throws if
        // the same subscriber registers twice. The check keeps it to one registration, which lasts
        // until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }
    /**
     * tabDefault must run before initTab so every item is reset to grey before home is
     * highlighted. initFragment must run before any tab click, because the click handler works on
     * the fragments it adds.
     */
    override fun initView(savedInstanceState: Bundle?) {
        tabDefault()
        initTab()
        initFragment()
        initClick()
        exitUtil = ExitUtil(activity)

        PharRealNameAuth()

        PushMsgImpl.privacyAgree()
        //register method
        SDKManager.init(application)
        PushMsgImpl.bind()

        //检测版本
        checkVersionP = CheckVersionP(this, activity)
        // The result arrives in OnCheckVersiongSuc or OnCheckVersiongFailed, because this activity
        // is passed as the listener.
        checkVersionP?.CheckVersion("prod","药师端安卓")
    }

    /**
     * Asks the server whether the pharmacist has signed. GetSignInfo calls it again after the
     * signing page closes, so each run builds a new presenter and listener.
     */
    fun PharRealNameAuth() {
        val pharRealNameAuthP = PharRealNameAuthP(this)
        pharRealNameAuthP.setOnGetUserInfoPresenter1(object :
            PharRealNameAuthP.OnPharRealNameAuthListener {
            override fun onPharRealNameAuthSuc(result: String, code: Int) {

                // Only code 200 shows the dialog, and then result is the URL opened in the signing
                // web view. Any other code shows nothing.
                if(code==200){
                    MaterialDialog(activity).show {
                        cancelable(false)
                        title(text = "账号认证")
                        message(text = "您的账号还未认证签名，暂无法使用。请立即前往认证")
                        positiveButton(text = "去认证", click = {
                            dismiss()
                            val intent = Intent(activity, WebviewUrlFDD2::class.java)
                            intent.putExtra("url", result)
                            launch.launch(intent)
                        })
                        // Logs out in full: unbinds push, empties the token, then clears all
                        // stored preferences and finishes every activity. It posts an empty-user
                        // event and routes to the login screen.
                        negativeButton(text = "退出", click = {
                            dismiss()
                            //解绑推送并清空token
                            PushMsgImpl.unBind()
                            SPUtil.setToken("")
                            SPUtil.clearAll()
                            AppManager.getInstance().finishAllActivity()
                            EventBus.getDefault().post(GetUserInfoSucEventbus(""))
                            ARouter.getInstance().build("/login/loginActivity").navigation()
                        })
                    }

                }

            }
            // The server message is shown with a fixed suffix. The dialog's click callback is
            // empty, so its buttons do only what the dialog itself does.
            override fun onPharRealNameAuthFailed(result: String) {
                val authTipsDialog = AuthTipsDialog(activity, result+"请联系管理员")
                authTipsDialog.setOnClickListener1(object : AuthTipsDialog.OnClickListener {
                    override fun onClick(type: Int) {

                    }
                })
                authTipsDialog.show(supportFragmentManager, "authTipsDialog")
            }

        })
        pharRealNameAuthP.pharRealNameAuth()
    }
    /**
     * registerForActivityResult must be called before the activity is started, so it is a property
     * initialiser. Whatever the signing page returns, the signature is checked again.
     */
    private val launch = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        GetSignInfo()
    }
    /**
     * 获取签名信息
     */
    fun GetSignInfo() {
        // Without a token no request is sent; the user only gets the please-login toast.
        if (SPUtil.getToken() == null || SPUtil.getToken().equals("")) {
            ToastUtil.showShort(getString(R.string.txt_please_login))
            return
        }

        getSignInfoPre = GetSignInfoPresenter(this)
        getSignInfoPre?.setOnGetSignInfoPresenter1(object :
            GetSignInfoPresenter.OnGetSignInfoListener {
            override fun onGetSignInfoSuc(data: SignInfoBean?) {
                // A null bean, a null autograph or an empty autograph all count as unsigned and
                // restart the auth check. The dialog then reappears until the server reports a
                // signature.
                if (data?.autograph == null || data.autograph.isEmpty() || data.autograph.equals("")) {
                    PharRealNameAuth()
                }
            }

            override fun onGetSignInfoFailed(msg: String) {
                ToastUtil.showShort(msg)

            }
        })
        getSignInfoPre?.getSignInfo()
    }

    override fun obtainData() {
        refreshTokenTask()

    }
    /**
     * An empty user id, like the one the logout button posts, is ignored. Any other id re-runs the
     * push privacy consent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getUserInfoSucEventbus(getUserInfoSucEventbus: GetUserInfoSucEventbus) {
        if(getUserInfoSucEventbus.userid.length>0){
            PushMsgImpl.privacyAgree()
        }
    }
    /**
     * Any MsgCount event makes the home fragment fetch its count again, as onResume also does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgCountEvent(msgCount: MsgCount) {
        homeFragment.getMsgCount()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun login(event: LoginEvent) {
        // Only type 1 logs out; other types are ignored. Unlike the auth dialog's exit button,
        // this path keeps the other stored preferences and posts no user event.
        if (event.type == 1) {
            //解绑推送并清空token
            PushMsgImpl.unBind()
            SPUtil.setToken("")
            AppManager.getInstance().finishAllActivity()
            ARouter.getInstance().build("/login/loginActivity").navigation()
        }
    }
    /**
     * Shows the highlighted home item and hides its plain one; the home item is swapped between
     * two views instead of using a selected state.
     */
    fun initTab(){
        binding.rlayoutTabHomeTrue.visibility = View.VISIBLE
        binding.llayoutHome.visibility = View.GONE
        binding.txtHome.setTextColor(Color.parseColor("#218DFF"))
    }
    /**
     * Resets all three items to the unselected grey look. Every tab click calls this first, then
     * highlights only its own item.
     */
    fun tabDefault(){
        binding.rlayoutTabHomeTrue.visibility = View.GONE
        binding.llayoutHome.visibility = View.VISIBLE
        binding.txtHome.setTextColor(Color.parseColor("#A2A2A2"))
        binding.imgTabArticle.isSelected = false
        binding.txtArticle.setTextColor(Color.parseColor("#A2A2A2"))
        binding.imgTabMine.isSelected = false
        binding.txtTabMine.setTextColor(Color.parseColor("#A2A2A2"))
    }
    private fun initClick(){
        binding.llayoutHome.setOnClickListener(myOnClickListener)
        binding.llayoutArticle.setOnClickListener(myOnClickListener)
        binding.llayoutMine.setOnClickListener(myOnClickListener)
    }
    /**
     * 点击事件
     */
    private val myOnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Each branch resets the bar, highlights its own item, stores the index and switches
            // pages. A view with another id does nothing.
            when(v?.id){
                R.id.llayout_home ->{
                    tabDefault()
                    binding.rlayoutTabHomeTrue.visibility = View.VISIBLE
                    binding.llayoutHome.visibility = View.GONE
                    binding.txtHome.setTextColor(Color.parseColor("#218DFF"))
                    tabIndex = 1
                    changeFragment(tabIndex)
                }
                R.id.llayout_article ->{
                    tabDefault()
                    binding.imgTabArticle.isSelected = true
                    binding.txtArticle.setTextColor(Color.parseColor("#218DFF"))
                    tabIndex = 2
                    changeFragment(tabIndex)
                }
                R.id.llayout_mine ->{
                    tabDefault()
                    binding.imgTabMine.isSelected = true
                    binding.txtTabMine.setTextColor(Color.parseColor("#218DFF"))
                    tabIndex = 3
                    changeFragment(tabIndex)
                }
            }
        }
    }
    /**
     * 添加fragment
     */
    private fun initFragment() {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        // Both fragments are added once and then hidden or shown, never replaced, so each keeps
        // its view and state across tab switches. After a recreation the manager's restored ones
        // are taken instead.
        (supportFragmentManager.findFragmentByTag("HomeFragment") as? HomeFragment)?.let { homeFragment = it }
        (supportFragmentManager.findFragmentByTag("MineFragment") as? MineFragment)?.let { mineFragment = it }
        // isAdded stops a restored fragment from being added a second time into fl_content.
        if (!homeFragment.isAdded) transaction.add(R.id.fl_content, homeFragment, "HomeFragment")
        if (!mineFragment.isAdded) transaction.add(R.id.fl_content, mineFragment, "MineFragment")
        transaction.commit()
        // Uses tabIndex, which is 1 at first start, so home is shown and mine hidden.
        changeFragment(tabIndex)
    }
    /**
     * Both fragments stay added; only their visibility changes. Index 2 hides both, so the
     * container shows neither; an index outside 1 to 3 commits nothing. commitAllowingStateLoss
     * avoids an IllegalStateException when a click lands after onSaveInstanceState, but such a
     * change may not survive a restore.
     */
    private fun changeFragment(pageIndex: Int) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        when (pageIndex) {

            1 -> {
                transaction.hide(mineFragment)
                transaction.show(homeFragment)
                transaction.commitAllowingStateLoss()
            }
            2 -> {
                transaction.hide(mineFragment)
                transaction.hide(homeFragment)
                transaction.commitAllowingStateLoss()
            }

            3 -> {
                transaction.show(mineFragment)
                transaction.hide(homeFragment)
                transaction.commitAllowingStateLoss()
            }

        }
    }
    override fun onResume() {
        super.onResume()
        // Refreshes the home message count each time the screen returns to the foreground.
        homeFragment.getMsgCount()
    }
    override fun onDestroy() {
        super.onDestroy()

        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }


    /**
     * Reads the installed versionName from the package manager, with no flags, for comparison with
     * the server version.
     */
    private fun getVersionName(): String? {
        //获取packagemanager的实例
        val packageManager: PackageManager = getPackageManager()
        //getPackageName()是当前应用的包名
        val packInfo = packageManager.getPackageInfo(getPackageName(), 0)
        return packInfo.versionName
    }
    override fun OnCheckVersiongSuc(data: VersionBean?) {
        if (data != null) {
            // Plain string inequality: the dialog appears for any difference, not only a higher
            // version. For example, installed 1.2.0 with server 1.1.0 still prompts.
            if(!data.version.equals(getVersionName())){
                // A null or empty download URL suppresses the dialog even when the versions
                // differ.
                if (data.downloadUrl != null && data.downloadUrl.toString()
                        .length != 0
                ) {
                    val versionUpdateDialog = VersionUpdateDialog(this, data.changeLog.toString())
                    versionUpdateDialog.setOnClickListener1(object :  VersionUpdateDialog.OnClickListener {
                        override fun onClick(type: Int) {
                            // Only type 1 starts a download; any other button type just falls
                            // through.
                            when(type){
                                1-> {
                                    show("已在后台下载，请等待下载完成后安装")
                                    val conn = object : ServiceConnection {
                                        override fun onServiceConnected(
                                            componentName: ComponentName,
                                            iBinder: IBinder
                                        ) {
                                            // Casting the binder to UpdateService.Binder assumes
                                            // the service is in this process. The progress
                                            // listener is set, but its callback ignores every
                                            // update.
                                            val updateService =
                                                (iBinder as UpdateService.Binder).service
                                            updateService?.setUpdateProgressListner1(object :
                                                CallBackListener {
                                                override fun CallBack(loadState: Int, result: Int) {

                                                }
                                            })

                                        }
                                        override fun onServiceDisconnected(componentName: ComponentName) {}
                                    }
                                    val intent = Intent(context,  UpdateService::class.java)
                                    intent.putExtra("apkUrl", data.downloadUrl)
                                    // BIND_AUTO_CREATE creates the service if it is not running,
                                    // and the service reads the URL from the apkUrl extra. The
                                    // connection is not kept in a field.
                                    this@MainActivity.context.bindService(
                                        intent,
                                        conn,
                                        Context.BIND_AUTO_CREATE
                                    )
                                }
                            }
                        }
                    })
                    versionUpdateDialog.show(supportFragmentManager, "versionUpdateDialog")
                }
            }



        }
    }

    /**
     * A failed version check shows nothing and leaves the screen as it is.
     */
    override fun OnCheckVersiongFailed(msg: String) {
    }

    override fun titleLayoutView(): View? {
        return null
    }
}
