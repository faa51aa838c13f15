/*
 * Fills in the phone from the phone extra and requests an SMS code through RegisterPresenter,
 * starting the send button's countdown once success arrives.
 */
package com.xj.xy51.pharmacist.login.view.activity

import android.os.Bundle
import com.xj.base.utils.TimerUtil
import com.xj.xy51.pharmacist.login.contract.RegisterContract
import com.xj.xy51.pharmacist.login.databinding.ActivityRegisterBinding
import com.xj.xy51.pharmacist.login.entity.PhoneCodeEntity
import com.xj.xy51.pharmacist.login.presenter.RegisterPresenter
import com.yleanlink.mvp.BaseMVPActivity
import com.yleanlink.utils.show

/**
 * 新用户（路由 /login/registerActivity，extra phone 为登录页已输入的手机号）：获取短信验证码
 */
class RegisterActivity : BaseMVPActivity<RegisterPresenter, ActivityRegisterBinding>(),
    RegisterContract.View {

    private val time = TimerUtil()

    override fun initView(savedInstanceState: Bundle?) {
        setTitleName("注册")
        // A missing extra leaves the field empty.
        binding.edtPhone.setText(intent.getStringExtra("phone") ?: "")
    }

    override fun obtainData() {
        binding.tvSendCode.setOnClickListener {
            // The trimmed phone goes to the presenter with no length or empty check here.
            presenter.getPhoneCode(binding.edtPhone.text.toString().trim())
        }
    }

    override fun success(entity: PhoneCodeEntity) {
        show("验证码已发送")
        time.smsCountdown(binding.tvSendCode)
    }

    /**
     * Cancels the countdown that success started.
     */
    override fun onDestroy() {
        super.onDestroy()
        time.cancelTimer()
    }
}
