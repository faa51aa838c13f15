/*
 * Requests a password-reset code for a pharmacist by posting code and phone, then reports success
 * or failure to a listener. The LoadingDialog made in the constructor is shown when the request
 * starts and closed in every success and failure overload. Set the listener with
 * setOnGetUserInfoPresenter1 first; while it is null, results are dropped.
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
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.ResponseBody

class ResetPwdCodeP(context: Context) {
    var onResetPwdCodeListener: OnResetPwdCodeListener? = null
    var loading: LoadingDialog? = null

    init {
        loading = LoadingDialog(context)
    }

    /**
     * 设置接口回调
     * @param onResetPwdCodeListener p
     */

    fun setOnGetUserInfoPresenter1(onResetPwdCodeListener: OnResetPwdCodeListener) {
        this.onResetPwdCodeListener = onResetPwdCodeListener
    }

    /**
     * Each access builds a new observer, so every ResetPwdCode call gets its own.
     */
    private val observer: Observer<ResponseBody>
        get() = object : BaseResponse<CommonBean>(CommonBean::class.java) {
            override fun onStartNetwork(disposable: Disposable) {
                loading?.show("加载中...")
            }

            override fun onFinishNetwork() {}

            // This overload reports success with an empty string, while the JSON overload passes
            // the response data.
            override fun onSuccess(entity: CommonBean) {
                loading?.close()
                onResetPwdCodeListener?.onResetPwdCodeSuc("")

            }

            override fun onSuccess(json: String) {
                super.onSuccess(json)
                loading?.close()
                val bean: CommonBean = JSONObject.parseObject(
                    json,
                    CommonBean::class.java
                )

                // Success requires the parsed code to equal HttpManager.codeValue; any other code
                // reports bean.message as a failure.
                if(bean.code == HttpManager.codeValue){
                    // The string template turns a null data into the text "null", not an empty
                    // string.
                    onResetPwdCodeListener?.onResetPwdCodeSuc("${bean.data}")

                }else{
                    onResetPwdCodeListener?.onResetPwdCodeFailed(bean.message)

                }
            }

            override fun onSuccess(entity: MutableList<CommonBean>) {
                loading?.close()
            }

            override fun onFailure(message: String) {
                loading?.close()
                onResetPwdCodeListener?.onResetPwdCodeFailed(message)
            }
        }

    /**
     * 使用RX请求
     */

    fun ResetPwdCode(code:String,phone:String ) {
        RetrofitUtils.getInstance()
            .post(
                "/system/api/pharmacist/reset-pwd-code",
                //解析传入
                observer,
                true
            ) {
                // code and phone are put first, so publicParams runs on a map that already holds
                // them.
                this["code"] = code
                this["phone"] = phone
                publicParams(this)
            }
    }

    /**
     * 接口回调
     */
    interface OnResetPwdCodeListener {
        fun onResetPwdCodeSuc(result: String)

        fun onResetPwdCodeFailed(result: String)
    }
}
