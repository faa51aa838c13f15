/*
 * Posts an account-cancellation request and reports the outcome to a registered listener. The
 * constructor creates a loading dialog that opens when the network call starts and closes in the
 * failure and success callbacks. A listener set through setOnGetUserInfoPresenter1 receives
 * failure messages or an empty-string success. Without a listener, the results are dropped
 * silently.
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

class CancelAccountP(context: Context) {

    var loading: LoadingDialog? = null

    var onCancelAccountListener: OnCancelAccountListener? = null

    init {
        loading = LoadingDialog(context)
    }

    interface OnCancelAccountListener {
        fun onCancelAccountFailed(result: String)
        fun onCancelAccountSuc(result: String)
    }

    fun setOnGetUserInfoPresenter1(onCancelAccountListener: OnCancelAccountListener) {
        this.onCancelAccountListener = onCancelAccountListener
    }


    fun cancelAccount() {

        RetrofitUtils.getInstance().post("/system/api/pharmacist/cancel-account/", object : BaseResponse<CommonBean>(CommonBean::class.java) {
            override fun onStartNetwork(disposable: Disposable) {
                loading?.show("加载中...")
            }

            override fun onFailure(message: String) {
                loading?.close()
                onCancelAccountListener?.onCancelAccountFailed(message)
            }

            // On success, the listener receives an empty string rather than any data from entity.
            override fun onSuccess(entity: CommonBean) {
                loading?.close()

                onCancelAccountListener?.onCancelAccountSuc("")
            }

            // A list result only closes the dialog, and the listener is not told.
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
            // The request carries only the parameters that publicParams adds.
            publicParams(this)
        }
    }
}
