/*
 * Runs a two-step password reset against the server without a token and reports each step to one
 * listener. forgetPwdOne sends the phone number and a code; forgetPwdTwo then sends a code with
 * the new password and its repetition, so callers run them in that order. Both calls share the
 * dialog created in the constructor and the listener set through setForgetPwdPresenter. That
 * listener has to be set first, or results are dropped. The first step reads its result from the
 * raw JSON, while the second reports success from the parsed entity.
 */
package com.xj.base.presenter

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.CommonBean
import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.yleanlink.mvp.dialog.LoadingDialog
import com.yleanlink.network.HttpManager
import com.yleanlink.network.utils.RetrofitUtils
import io.reactivex.rxjava3.disposables.Disposable

class ForgetPwdP(
    context: Context
) {
    var loading: LoadingDialog? = null
    var forgetPwdListener: ForgetPwdListener? = null

    init {
        loading = LoadingDialog(context)
    }

    fun setForgetPwdPresenter(forgetPwdListener: ForgetPwdListener) {
        this.forgetPwdListener = forgetPwdListener
    }

    interface ForgetPwdListener {
        fun forgetCheckCodeSuc(code: String)
        fun forgetPwdSuc(result: String)
        fun forgetPwdFailed(result: String)
    }

    fun forgetPwdOne(
        phone: String,
        code: String,
    ) {
        RetrofitUtils.getInstance().post(
                "/system/api/pharmacist/reset-wj-pwd-code",
                object : BaseResponse<CommonBean>(CommonBean::class.java) {
                    override fun onStartNetwork(disposable: Disposable) {
                        loading?.show("提交中...")
                    }

                    override fun onSuccess(json: String) {
                        super.onSuccess(json)
                        loading?.close()
                        val result: CommonBean = JSONObject.parseObject(json, CommonBean::class.java)
                        // The step's outcome is decided here from the raw text: a success code
                        // passes data on, and any other code reports the server message as a
                        // failure.
                        if (result.code == HttpManager.codeValue) {
                            val data = result.data
                            // If the code succeeds but data is null, neither listener method is
                            // called.
                            if (data != null)
                                forgetPwdListener?.forgetCheckCodeSuc(data)
                        } else {
                            forgetPwdListener?.forgetPwdFailed(result.message)
                        }
                    }

                    override fun onSuccess(entity: CommonBean) {
                        // This overload only closes the dialog; reporting for step one happens in
                        // the JSON overload above.
                        loading?.close()
                    }

                    override fun onSuccess(entity: MutableList<CommonBean>) {
                        loading?.close()
                    }

                    override fun onFinishNetwork() {
                    }

                    override fun onFailure(message: String) {
                        loading?.close()
                        forgetPwdListener?.forgetPwdFailed(message)
                    }
                },
                isToken = false
        ) {
            put("phone", phone)
            put("code", code)
            // 公开参数
            publicParams(this)
        }
    }

    fun forgetPwdTwo(
        code: String,
        pwd: String,
        rpwd: String,
    ) {
        RetrofitUtils.getInstance().post(
                "/system/api/pharmacist/reset-pwd",
                object : BaseResponse<CommonBean>(CommonBean::class.java) {

                    // Unlike step one, no dialog is shown when this request starts.
                    override fun onStartNetwork(disposable: Disposable) {
                    }

                    override fun onSuccess(json: String) {
                        super.onSuccess(json)
                        loading?.close()
                        val result: CommonBean = JSONObject.parseObject(json, CommonBean::class.java)
                    }

                    override fun onSuccess(entity: CommonBean) {
                        loading?.close()
                        // Success is reported with an empty string, not with data from the reply.
                        forgetPwdListener?.forgetPwdSuc("")
                    }

                    override fun onSuccess(entity: MutableList<CommonBean>) {
                        loading?.close()
                    }

                    override fun onFinishNetwork() {
                    }

                    override fun onFailure(message: String) {
                        forgetPwdListener?.forgetPwdFailed(message)
                    }
                },
                isToken = false
        ) {
            // Both passwords are sent as given; this method does not compare pwd with rpwd.
            put("code", code)
            put("pwd", pwd)
            put("rpwd", rpwd)
            // 公开参数
            publicParams(this)
        }
    }
}
