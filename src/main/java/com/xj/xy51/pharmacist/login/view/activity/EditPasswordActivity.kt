/*
 * Runs a two-step password reset on one screen: step one checks the phone and the SMS code, and
 * step two submits the new password twice. resetCode is filled by ForgetPwdP's check callback; it
 * both switches the layout and decides which step the confirm button runs. SendSmsPresenter and
 * ForgetPwdP report back through the listener methods this activity implements, and TimerUtil
 * drives the send button's countdown.
 */
package com.xj.xy51.pharmacist.login.view.activity

import android.os.Bundle
import android.view.View
import com.xj.base.presenter.ForgetPwdP
import com.xj.base.presenter.SendSmsPresenter
import com.xj.base.utils.TimerUtil
import com.xj.xy51.pharmacist.login.R
import com.xj.xy51.pharmacist.login.contract.EditPasswordContract
import com.xj.xy51.pharmacist.login.databinding.ActivityEditPasswordBinding
import com.xj.xy51.pharmacist.login.presenter.EditPasswordPresenter
import com.yleanlink.mvp.BaseMVPActivity
import com.yleanlink.utils.show

/**
 * 忘记密码：第一步手机号+短信验证码，第二步输入两次新密码
 */
class EditPasswordActivity : BaseMVPActivity<EditPasswordPresenter, ActivityEditPasswordBinding>(),
    EditPasswordContract.View, SendSmsPresenter.OnSendSmsListener, ForgetPwdP.ForgetPwdListener {

    companion object {
        /**
         * @param type 2 忘记密码（登录页）
         */
        fun params(type: Int): Bundle = Bundle().apply { putInt("type", type) }
    }

    private val time = TimerUtil()
    private var sendSmsP: SendSmsPresenter? = null
    private var forgetPwdP: ForgetPwdP? = null

    /**
     * What step one's check answered; step two sends it instead of the SMS code.
     */
    private var resetCode = ""

    /**
     * sendSmsP and forgetPwdP stay null until this runs; if they are still null, the ?. calls
     * below silently do nothing.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setTitleName("忘记密码")
        sendSmsP = SendSmsPresenter(this, activity)
        forgetPwdP = ForgetPwdP(activity)
        forgetPwdP?.setForgetPwdPresenter(this)
    }

    override fun obtainData() {
        binding.tvSendCode.setOnClickListener {
            // Sends the trimmed phone with no local check, together with the fixed arguments "3"
            // and "2".
            sendSmsP?.SendSms(binding.edtPhone.text.toString().trim(), "3", "2")
        }
        binding.tvConfirm.setOnClickListener {
            if (resetCode.isEmpty()) stepOne() else stepTwo()
        }
    }

    private fun stepOne() {
        val phone = binding.edtPhone.text.toString().trim()
        val code = binding.edtCode.text.toString().trim()
        // The checks run in order and stop at the first failure; for example, a 10-digit phone
        // shows 请输入正确的手机号码 even when the code is also empty.
        when {
            phone.isEmpty() -> show(getString(R.string.login_hint_phone))
            phone.length != 11 -> show("请输入正确的手机号码")
            code.isEmpty() -> show(getString(R.string.login_hint_phone_code))
            else -> forgetPwdP?.forgetPwdOne(phone, code)
        }
    }

    private fun stepTwo() {
        // The passwords are not trimmed, so a trailing space counts in both the empty check and
        // the match check.
        val pwd = binding.edtPwd.text.toString()
        val rpwd = binding.edtRpwd.text.toString()
        when {
            pwd.isEmpty() -> show("请输入新密码")
            pwd != rpwd -> show("两次输入的密码不一致")
            else -> forgetPwdP?.forgetPwdTwo(resetCode, pwd, rpwd)
        }
    }

    override fun OnSendSmsSuc() {
        show("验证码已发送")
        time.smsCountdown(binding.tvSendCode)
    }

    override fun OnSendSmsFailed(result: String) {
        show(result)
    }

    /**
     * Storing the code sends later confirm presses to step two; the countdown is cancelled because
     * its send button leaves the screen with step one.
     */
    override fun forgetCheckCodeSuc(code: String) {
        resetCode = code
        time.cancelTimer()
        binding.llStepOne.visibility = View.GONE
        binding.llStepTwo.visibility = View.VISIBLE
        binding.tvConfirm.text = "确认"
    }

    override fun forgetPwdSuc(result: String) {
        show("密码已重置，请重新登录")
        finish()
    }

    override fun forgetPwdFailed(result: String) {
        show(result)
    }

    /**
     * Stops the same TimerUtil countdown that OnSendSmsSuc started.
     */
    override fun onDestroy() {
        super.onDestroy()
        time.cancelTimer()
    }
}
