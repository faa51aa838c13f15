/*
 * Runs the launch screen. When SPUtil.isFirst() is false it sends the user to GuideUI. Otherwise
 * it hides the system bars, asks the presenter for splash images and starts a countdown shown on
 * the skip button. When the countdown ends or skip is tapped, startMain opens MainActivity if a
 * token is stored and the login route if not. The presenter's SplashImg callback either shows the
 * first image or, for an empty list, stops the timer and routes at once.
 */
package com.xj.xy51.pharmacist.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.xj.base.utils.SPUtil
import com.xj.base.utils.TimerUtil
import com.xj.base.utils.intent
import com.xj.login_export.service.LoginService
import com.xj.xy51.pharmacist.contract.SplashContract
import com.xj.xy51.pharmacist.databinding.ActivitySplashBinding
import com.xj.xy51.pharmacist.entity.SplashEntity
import com.xj.xy51.pharmacist.presenter.SplashPresenter
import com.yleanlink.image_glide.GlideUtil
import com.yleanlink.mvp.BaseMVPActivity

class SplashActivity : BaseMVPActivity<SplashPresenter, ActivitySplashBinding>(), SplashContract.View {
    // Filled in by SplashActivity$$ARouter$$Autowired
    @JvmField var loginService: LoginService? = null
    private val time = TimerUtil()

    override fun titleLayoutView(): View? {
        return null
    }

    override fun initView(savedInstanceState: Bundle?) {
        ARouter.getInstance().inject(this)
        // A false isFirst() leaves for GuideUI before any bar setup; obtainData checks the same
        // flag again so it starts nothing in this case.
        if (!SPUtil.isFirst()) {
            startActivity(intent(GuideUI::class.java))
            finish()
            return
        }
        //init status bar
        ImmersionBar.with(this).apply {
            hideBar(BarHide.FLAG_HIDE_BAR)
            init()
        }.init()
        ImmersionBar.setStatusBarView(this, binding.viewPadding)

    }

    override fun obtainData() {
        if (!SPUtil.isFirst()) {
            return
        }
        presenter.getSplashImg(2)
        // TimerUtil is given 3999 ms in total and a 1000 ms step; each tick relabels the skip
        // button with the seconds it reports as left.
        time.timerClick(3999, 1000) { secondsLeft, _, finished ->
            if (finished) {
                if (SPUtil.isFirst()) {
                    startMain()
                } else {
                    startActivity(intent(SplashActivity::class.java))
                    finish()
                }
            } else {
                binding.tvSkip.text = "跳过$secondsLeft"
            }
        }
        binding.tvSkip.setOnClickListener {
            // Cancelling first stops the timer's finished branch from starting a second navigation
            // after this one.
            time.cancelTimer()
            if (SPUtil.isFirst()) {
                startMain()
            } else {
                startActivity(intent(GuideUI::class.java))
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the timer here keeps tick callbacks from writing to the binding of a destroyed
        // screen.
        time.cancelTimer()
    }


    override fun SplashImg(entity: MutableList<SplashEntity>) {
        // With no images there is nothing to wait for, so the countdown is dropped and routing
        // happens right away.
        if (entity.size < 1) {
            time.cancelTimer()
            if (!SPUtil.isFirst()) {
                startActivity(intent(GuideUI::class.java))
                finish()
            } else {
                startMain()
            }
        } else {
            if (entity.size > 0) {
                // A null imgUrl on the first entry is passed to Glide as an empty string.
                GlideUtil.loadImage(binding.ivLaunch, entity[0].imgUrl ?: "")
            }
        }
    }

    private fun startMain() {
        // The token counts only when it is non-null and its string form is not empty; any other
        // value goes to the login route.
        if (SPUtil.getToken() != null && SPUtil.getToken().toString().isNotEmpty()) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()

        } else {
            ARouter.getInstance().build("/login/loginActivity").navigation()
            finish()
        }
    }

}
