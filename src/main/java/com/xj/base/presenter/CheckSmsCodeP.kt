/*
 * Checks an SMS code with the server and relays the result to a listener set through
 * setOnGetUserInfoPresenter1. A loading dialog created in the constructor appears when the request
 * starts and closes once a failure or success callback runs. Results that reach a null listener
 * are discarded.
 */
package com.xj.base.presenter

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.CommonBean
import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.yleanlink.mvp.dialog.LoadingDialog
import com.yleanlink.network.utils.RetrofitUtils
import io.reactivex.rxjava3.disposables.Disposable

class CheckSmsCodeP(context: Context) {

    var loading: LoadingDialog? = null

    var onCheckSmsCodeListener: OnCheckSmsCodeListener? = null

    init {
        loading = LoadingDialog(context)
    }

    interface OnCheckSmsCodeListener {
        fun onCheckSmsCodeFailed(result: String)
        fun onCheckSmsCodeSuc(result: String)
    }

    fun setOnGetUserInfoPresenter1(onCheckSmsCodeListener: OnCheckSmsCodeListener) {
        this.onCheckSmsCodeListener = onCheckSmsCodeListener
    }


    fun checkSmsCode(qcode: String) {

        RetrofitUtils.getInstance().post("/system/api/pharmacist/check-sms-code", object : BaseResponse<CommonBean>(CommonBean::class.java) {
            override fun onStartNetwork(disposable: Disposable) {
                loading?.show("加载中...")
            }

            override fun onFailure(message: String) {
                loading?.close()
                onCheckSmsCodeListener?.onCheckSmsCodeFailed(message)
            }

            override fun onSuccess(entity: CommonBean) {
                loading?.close()

                // This entity callback is the only path that reports success, and it passes an
                // empty string.
                onCheckSmsCodeListener?.onCheckSmsCodeSuc("")
            }

            // A list result only closes the dialog.
            override fun onSuccess(entity: List<CommonBean>) {
                loading?.close()
            }

            override fun onSuccess(json: String) {
                // The base class handles the raw JSON before the dialog closes.
                super.onSuccess(json)
                loading?.close()
                val localBean: CommonBean = JSONObject.parseObject(json, CommonBean::class.java)
            }

            override fun onFinishNetwork() {}
        }, false) {
            // The code goes under the key fcode, and publicParams then appends the shared
            // parameters.
            put("fcode", qcode)
            publicParams(this)
        }
    }
}
