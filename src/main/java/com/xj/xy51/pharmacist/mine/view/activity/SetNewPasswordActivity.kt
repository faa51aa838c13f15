/*
 * Submits a new password through ForgetPwdP, which reports back to this activity as its listener.
 * On success it shows a confirmation and closes the screen. On failure it shows the returned text
 * and stays open. The screen's own presenter is not called here.
 */
package com.xj.xy51.pharmacist.mine.view.activity

import android.os.Bundle
import com.xj.base.presenter.ForgetPwdP
import com.xj.xy51.pharmacist.mine.contract.SetNewPasswordContract
import com.xj.xy51.pharmacist.mine.databinding.ActivitySetNewPasswordBinding
import com.xj.xy51.pharmacist.mine.presenter.SetNewPasswordPresenter
import com.yleanlink.mvp.BaseMVPActivity
import com.yleanlink.utils.show

/**
 * 设置新密码：extra code 是 EdtPwdSendCodeActivity 校验验证码后得到的凭证，与两次输入的新密码一起提交
 */
class SetNewPasswordActivity: BaseMVPActivity<SetNewPasswordPresenter,ActivitySetNewPasswordBinding>(), SetNewPasswordContract.View,
    ForgetPwdP.ForgetPwdListener {

    override fun initView(savedInstanceState: Bundle?) {
        setTitleName("")
        val forgetPwdP = ForgetPwdP(activity)
        forgetPwdP.setForgetPwdPresenter(this)
        binding.tvConfirm.setOnClickListener {
            // A missing code extra is sent as an empty string. Both passwords are sent exactly as
            // typed, with no empty or match check on this screen.
            forgetPwdP.forgetPwdTwo(intent.getStringExtra("code") ?: "",
                binding.edtPwd.text.toString(), binding.edtRpwd.text.toString())
        }
    }

    override fun obtainData() {

    }

    override fun forgetCheckCodeSuc(code: String) {
    }

    override fun forgetPwdSuc(result: String) {
        show("密码修改成功")
        finish()
    }

    override fun forgetPwdFailed(result: String) {
        show(result)
    }
}
