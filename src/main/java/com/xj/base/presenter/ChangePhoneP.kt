/*
 * Sends a phone-number change request and reports the outcome to a listener registered through
 * setOnGetUserInfoPresenter1. The loading dialog built in the constructor opens when the request
 * starts and closes in the failure and success callbacks. The listener must be set before the
 * response arrives, because the callbacks read the field only at that point and skip it when it is
 * null.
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

class ChangePhoneP(context: Context) {

    var loading: LoadingDialog? = null

    var onChangePhoneListener: OnChangePhoneListener? = null

    init {
        loading = LoadingDialog(context)
    }

    interface OnChangePhoneListener {
        fun onChangePhoneFailed(result: String)
        fun onChangePhoneSuc(result: String)
    }

    fun setOnGetUserInfoPresenter1(onChangePhoneListener: OnChangePhoneListener) {
        this.onChangePhoneListener = onChangePhoneListener
    }


    fun changePhone(code: String, phone: String, qcode: String) {

        RetrofitUtils.getInstance().post("/system/api/pharmacist/change-phone", object : BaseResponse<CommonBean>(CommonBean::class.java) {
            override fun onStartNetwork(disposable: Disposable) {
                loading?.show("加载中...")
            }

            override fun onFailure(message: String) {
                loading?.close()
                onChangePhoneListener?.onChangePhoneFailed(message)
            }

            override fun onSuccess(entity: CommonBean) {
                loading?.close()

                // The listener receives an empty string rather than any data from entity.
                onChangePhoneListener?.onChangePhoneSuc("")
            }

            // List results close the dialog without notifying the listener.
            override fun onSuccess(entity: List<CommonBean>) {
                loading?.close()
            }

            override fun onSuccess(json: String) {
                super.onSuccess(json)
                loading?.close()
                val localBean: CommonBean = JSONObject.parseObject(json, CommonBean::class.java)
            }

            override fun onFinishNetwork() {}
        }, false) {
            // The qcode value is sent under the key fcode, alongside code and phone, and
            // publicParams then adds its own entries to the same parameters.
            put("code", code)
            put("phone", phone)
            put("fcode", qcode)
            publicParams(this)
        }
    }
}
