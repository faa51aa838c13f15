/*
 * Starts the pharRealNameAuth request with a POST and reports the outcome by reading the status
 * code in the raw JSON reply. Each pharRealNameAuth call shows a loading dialog and builds its
 * parameters through publicParams. Accepted codes go to the listener's success method and other
 * codes go to its failure method. Errors thrown by the request also reach the failure method,
 * through onError.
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

class PharRealNameAuthP(context: Context) {

    var onPharRealNameAuthListener: OnPharRealNameAuthListener? = null
    var loading: LoadingDialog? = null

    init {
        loading = LoadingDialog(context)
    }

    fun setOnGetUserInfoPresenter1(onPharRealNameAuthListener: OnPharRealNameAuthListener) {
        this.onPharRealNameAuthListener = onPharRealNameAuthListener
    }

    fun pharRealNameAuth() {
        RetrofitUtils.getInstance().post("/hospital/fdd/auth/pharRealNameAuth",
            object : BaseResponse<CommonBean>(CommonBean::class.java) {
                override fun onStartNetwork(disposable: Disposable) {
                    loading?.show("加载中...")
                }

                override fun onSuccess(entity: CommonBean) {
                    loading?.close()
                }

                override fun onSuccess(json: String) {
                    super.onSuccess(json)
                    loading?.close()
                    var bean: CommonBean = JSONObject.parseObject<CommonBean>(json, CommonBean::class.java)

                    // Both HttpManager.codeValue and 1001 count as success and pass the code on,
                    // so the listener can tell them apart. For example, code 1001 gives
                    // onPharRealNameAuthSuc(data text, 1001), while any other code, such as 500,
                    // gives onPharRealNameAuthFailed with the bean's message.
                    if (bean.code == HttpManager.codeValue) {
                        onPharRealNameAuthListener?.onPharRealNameAuthSuc(
                            bean.data.toString(), bean.code
                        )
                    } else if (bean.code == 1001) {
                        onPharRealNameAuthListener?.onPharRealNameAuthSuc(
                            bean.data.toString(),
                            bean.code
                        )
                    } else {
                        onPharRealNameAuthListener?.onPharRealNameAuthFailed(bean.message)
                    }
                }

                // Coded replies were already told to the listener by the raw-JSON callback.
                override fun onFailure(message: String) {
                    loading?.close()
                }

                // A request that fails at the network or HTTP level is told to the listener too.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Falls back to NETWORK_ERROR when the throwable has no message, so the
                    // listener always receives a string.
                    onPharRealNameAuthListener?.onPharRealNameAuthFailed(e.message ?: NETWORK_ERROR)
                }

                override fun onFinishNetwork() {
                }

                override fun onSuccess(entity: List<CommonBean>) {
                    loading?.close()
                }

            }, false) {
            // The trailing block passes its receiver to publicParams, which fills in the request's
            // parameters.
            publicParams(this)
        }
    }

    interface OnPharRealNameAuthListener {
        /**
         * code lets the caller see which of the two accepted status codes produced the result.
         */
        fun onPharRealNameAuthSuc(result: String, code: Int)
        fun onPharRealNameAuthFailed(result: String)
    }
}
