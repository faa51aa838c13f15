/*
 * Asks for confirmation in a MaterialDialog, then requests account cancellation through a
 * CancelAccountP that reports back to this activity. On success it ends the session the same way
 * as logging out and opens the login route. On failure it shows the returned message.
 */
package com.xj.xy51.pharmacist.mine.view.activity

import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.android.arouter.launcher.ARouter
import com.xj.base.presenter.CancelAccountP
import com.xj.base.utils.SPUtil
import com.xj.xy51.pharmacist.mine.contract.CancelAccountContract
import com.xj.xy51.pharmacist.mine.databinding.ActivityCancelAccountBinding
import com.xj.xy51.pharmacist.mine.presenter.CancelAccountPresenter
import com.xj.xy51.pharmacist.push.PushMsgImpl
import com.yleanlink.mvp.BaseMVPActivity
import com.yleanlink.mvp.manager.AppManager
import com.yleanlink.utils.show

/**
 * 注销账号：确认后请求注销，成功后清空登录信息并回到登录页
 */
class CancelAccountActivity :
    BaseMVPActivity<CancelAccountPresenter, ActivityCancelAccountBinding>(),
    CancelAccountContract.View, CancelAccountP.OnCancelAccountListener {

    override fun initView(savedInstanceState: Bundle?) {
        setTitleName("注销账号")
    }

    override fun obtainData() {
        binding.tvCancelAccount.setOnClickListener {
            MaterialDialog(activity).show {
                title(text = "注销账号")
                message(text = "注销后账号信息将无法恢复，确定要注销吗？")
                positiveButton(text = "确认注销", click = {
                    dismiss()
                    CancelAccountP(this@CancelAccountActivity).apply {
                        setOnGetUserInfoPresenter1(this@CancelAccountActivity)
                        cancelAccount()
                    }
                })
                negativeButton(text = "取消", click = {
                    dismiss()
                })
            }
        }
    }

    override fun onCancelAccountSuc(result: String) {
        show("账号已注销")
        // Same steps as logging out from the main screen: unbind push, clear the session, login.
        PushMsgImpl.unBind()
        // The token is overwritten before SPUtil.clearAll runs.
        SPUtil.setToken("")
        SPUtil.clearAll()
        // Order matters: finishAllActivity is called first and the login route is opened
        // afterwards, so the new page is not among the activities being finished.
        AppManager.getInstance().finishAllActivity()
        ARouter.getInstance().build("/login/loginActivity").navigation()
    }

    override fun onCancelAccountFailed(result: String) {
        show(result)
    }
}
