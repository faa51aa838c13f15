/*
 * Shows the guide screen. Its one button records that the guide has been seen, then opens
 * MainActivity when a non-empty token is stored or the login route otherwise, and closes the
 * guide.
 */
package com.xj.xy51.pharmacist.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.xj.base.utils.SPUtil
import com.xj.xy51.pharmacist.databinding.ActivityGuideBinding
import com.yleanlink.mvp.BaseMVPActivity
import com.yleanlink.mvp.NullObjectPresenter

/**
 * 引导页：首次启动时由 SplashActivity 打开（SPUtil.isFirst() 为 false）。
 * 点击“立即体验”后记下已看过引导，再像启动页一样进入首页（有 token）或登录页。
 */
class GuideUI : BaseMVPActivity<NullObjectPresenter, ActivityGuideBinding>() {

    override fun titleLayoutView(): View? {
        return null
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun obtainData() {
        binding.tvStart.setOnClickListener {
            SPUtil.setFirst(true)
            // A null token and an empty token both lead to the login route.
            if (SPUtil.getToken() != null && SPUtil.getToken().toString().isNotEmpty()) {
                startActivity(Intent(this, MainActivity::class.java))
            } else {
                ARouter.getInstance().build("/login/loginActivity").navigation()
            }
            // Finishing removes the guide from the back stack, so Back from the next screen does
            // not return to it.
            finish()
        }
    }
}
