/*
 * Posts a request to the FaDaDa register endpoint and hands the returned requestId, or a failure
 * message, to a single listener. The constructor builds one LoadingDialog, which is shown when a
 * request starts and closed in every success and failure overload. Set the listener through
 * setOnGetUserInfoPresenter1 before calling registerFaDaDa, because callbacks go through a
 * nullable field and are skipped while it is null.
 */
package com.xj.base.presenter

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.CommonBean
import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.yleanlink.mvp.dialog.LoadingDialog
import com.yleanlink.network.utils.RetrofitUtils
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.ResponseBody

class RegisterFaDaDaP(context: Context) {
    var onregisterFaDaDaListener: OnregisterFaDaDaListener? = null
    var loading: LoadingDialog? = null

    init {
        loading = LoadingDialog(context)
    }

    /**
     * 设置接口回调
     * @param onregisterFaDaDaListener p
     */

    fun setOnGetUserInfoPresenter1(onregisterFaDaDaListener: OnregisterFaDaDaListener) {
        this.onregisterFaDaDaListener = onregisterFaDaDaListener
    }

    /**
     * This is a getter rather than a stored value, so each registerFaDaDa call subscribes a fresh
     * BaseResponse instance.
     */
    private val observer: Observer<ResponseBody>
        get() = object : BaseResponse<CommonBean>(CommonBean::class.java) {
            override fun onStartNetwork(disposable: Disposable) {
                loading?.show("加载中...")
            }

            override fun onFinishNetwork() {}

            override fun onSuccess(entity: CommonBean) {
                loading?.close()
            }

            // No status code is checked here: the body is parsed as CommonBean and its requestId
            // goes straight to the success callback.
            override fun onSuccess(json: String) {
                super.onSuccess(json)
                loading?.close()
                val bean: CommonBean = JSONObject.parseObject(
                    json,
                    CommonBean::class.java
                )

                onregisterFaDaDaListener?.onregisterFaDaDaSuc(bean.requestId)
            }

            override fun onSuccess(entity: MutableList<CommonBean>) {
                loading?.close()
            }

            override fun onFailure(message: String) {
                loading?.close()
                onregisterFaDaDaListener?.onregisterFaDaDaFailed(message)
            }
        }

    /**
     * 使用RX请求
     */

    fun registerFaDaDa( ) {
        RetrofitUtils.getInstance()
            .post(
                "/hospital/fdd/auth/register",
                //解析传入
                observer,
                false
            ) {
                // The request body holds only what publicParams puts into the map.
                publicParams(this)
            }
    }

    /**
     * 接口回调
     */
    interface OnregisterFaDaDaListener {
        fun onregisterFaDaDaSuc(result: String)

        fun onregisterFaDaDaFailed(result: String)
    }
}
