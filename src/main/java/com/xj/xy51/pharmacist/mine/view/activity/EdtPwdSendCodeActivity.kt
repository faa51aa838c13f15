/*
 * Verifies an SMS code for the phone passed in. For a password change it then hands off to setting
 * a new password; for a phone change it collects the new phone and that phone's code. step decides
 * what the next button and the send-success countdown act on, and oldCode carries step one's code
 * into the phone change. Each check uses a presenter built on that press, which reports to this
 * activity's listener methods.
 */
package com.xj.xy51.pharmacist.mine.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.xj.base.presenter.ChangePhoneP
import com.xj.base.presenter.CheckSmsCodeP
import com.xj.base.presenter.ResetPwdCodeP
import com.xj.base.presenter.SendSmsPresenter
import com.xj.base.utils.TimerUtil
import com.xj.xy51.pharmacist.mine.contract.EdtPwdSendCodeContract
import com.xj.xy51.pharmacist.mine.databinding.ActivityEdtPwdSendCodeBinding
import com.xj.xy51.pharmacist.mine.presenter.EdtPwdSendCodePresenter
import com.yleanlink.mvp.BaseMVPActivity
import com.yleanlink.utils.show

/**
 * 短信验证码校验：extras phone（当前手机号）、fromPage（1 修改密码，2 修改手机号）
 * 修改密码：校验验证码（ResetPwdCodeP）后打开 SetNewPasswordActivity
 * 修改手机号：校验原手机号验证码（CheckSmsCodeP），再输入新手机号及其验证码（ChangePhoneP）
 */
class EdtPwdSendCodeActivity :
    BaseMVPActivity<EdtPwdSendCodePresenter, ActivityEdtPwdSendCodeBinding>(),
    EdtPwdSendCodeContract.View, SendSmsPresenter.OnSendSmsListener,
    ResetPwdCodeP.OnResetPwdCodeListener, CheckSmsCodeP.OnCheckSmsCodeListener,
    ChangePhoneP.OnChangePhoneListener {

    private var phone = ""
    /**
     * Any value other than 2 takes the password path; when the extra is missing, the value is 1.
     */
    private var fromPage = 1

    /**
     * 1: the current phone's code; 2: the new phone and its code (phone change only).
     */
    private var step = 1

    /**
     * The current phone's code once it has been checked; sent again with the phone change.
     */
    private var oldCode = ""

    private val time = TimerUtil()
    private var sendSmsP: SendSmsPresenter? = null

    override fun initView(savedInstanceState: Bundle?) {
        phone = intent.getStringExtra("phone") ?: ""
        fromPage = intent.getIntExtra("fromPage", 1)
        setTitleName(if (fromPage == 2) "修改手机号" else "修改密码")
        binding.tvPhoneTips.text = "验证码将发送至 ${maskPhone(phone)}"
        sendSmsP = SendSmsPresenter(this, activity)
    }

    override fun obtainData() {
        binding.tvSendCode.setOnClickListener {
            // The third argument is "3" for a phone change and "2" otherwise.
            sendSmsP?.SendSms(phone, "3", if (fromPage == 2) "3" else "2")
        }
        binding.tvSendNewCode.setOnClickListener {
            val newPhone = binding.edtNewPhone.text.toString().trim()
            // Only the length is checked, so any 11 characters pass.
            if (newPhone.length != 11) {
                show("请输入正确的手机号码")
                return@setOnClickListener
            }
            sendSmsP?.SendSms(newPhone, "3", "3")
        }
        binding.tvNext.setOnClickListener {
            if (step == 1) checkCode() else changePhone()
        }
    }

    private fun checkCode() {
        val code = binding.edtCode.text.toString().trim()
        if (code.isEmpty()) {
            show("请输入验证码")
            return
        }
        // Saved before the server answers; a failed check leaves it set, but the next press
        // overwrites it, and step stays 1 until a check succeeds.
        oldCode = code
        // fromPage 2 sends only the code to CheckSmsCodeP; otherwise ResetPwdCodeP gets the code
        // together with the current phone.
        if (fromPage == 2) {
            CheckSmsCodeP(activity).apply {
                setOnGetUserInfoPresenter1(this@EdtPwdSendCodeActivity)
                checkSmsCode(code)
            }
        } else {
            ResetPwdCodeP(activity).apply {
                setOnGetUserInfoPresenter1(this@EdtPwdSendCodeActivity)
                ResetPwdCode(code, phone)
            }
        }
    }

    private fun changePhone() {
        val newPhone = binding.edtNewPhone.text.toString().trim()
        val newCode = binding.edtNewCode.text.toString().trim()
        // The length is checked before the code, so a short phone is reported even when the code
        // is also empty.
        if (newPhone.length != 11) {
            show("请输入正确的手机号码")
            return
        }
        if (newCode.isEmpty()) {
            show("请输入验证码")
            return
        }
        ChangePhoneP(activity).apply {
            setOnGetUserInfoPresenter1(this@EdtPwdSendCodeActivity)
            changePhone(newCode, newPhone, oldCode)
        }
    }

    /**
     * Masks digits 4 to 7 of an 11-digit number, so 13812345678 becomes 138****5678; numbers of
     * any other length are shown unchanged.
     */
    private fun maskPhone(phone: String): String =
        if (phone.length == 11) phone.replaceRange(3, 7, "****") else phone

    /**
     * The countdown runs on the send button of the current step.
     */
    override fun OnSendSmsSuc() {
        show("验证码已发送")
        // In step 2 the countdown moves to the new phone's send button.
        time.smsCountdown(if (step == 1) binding.tvSendCode else binding.tvSendNewCode)
    }

    override fun OnSendSmsFailed(result: String) {
        show(result)
    }

    /**
     * The reset check's result, not the typed code, is passed on as the code extra.
     */
    override fun onResetPwdCodeSuc(result: String) {
        startActivity(
            Intent(activity, SetNewPasswordActivity::class.java)
                .putExtra("phone", phone)
                .putExtra("code", result)
        )
        finish()
    }

    override fun onResetPwdCodeFailed(result: String) {
        show(result)
    }

    override fun onCheckSmsCodeSuc(result: String) {
        // Step 2: the new phone and its own code.
        step = 2
        // Step one's countdown is cancelled because its button is hidden along with the old-code
        // section.
        time.cancelTimer()
        binding.llOldCode.visibility = View.GONE
        binding.llNewPhone.visibility = View.VISIBLE
        binding.tvPhoneTips.text = "请输入新的手机号码"
        binding.tvNext.text = "确认修改"
    }

    override fun onCheckSmsCodeFailed(result: String) {
        show(result)
    }

    override fun onChangePhoneSuc(result: String) {
        show("手机号修改成功")
        // The caller receives RESULT_OK only after a successful phone change.
        setResult(RESULT_OK)
        finish()
    }

    override fun onChangePhoneFailed(result: String) {
        show(result)
    }

    /**
     * Cancels whichever countdown is running.
     */
    override fun onDestroy() {
        super.onDestroy()
        time.cancelTimer()
    }
}
