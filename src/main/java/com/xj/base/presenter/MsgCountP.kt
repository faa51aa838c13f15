/*
 * Requests the message count with a GET and reports it to a listener, showing a loading dialog for
 * the duration. The listener has to be set before getMsgCount's reply arrives, because the
 * callbacks read the field only when they run. Unlike the profile call, nothing here is stored
 * locally.
 */
package com.xj.base.presenter

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.CommonBean
import com.xj.base.bean.MsgCountBean
import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.yleanlink.mvp.dialog.LoadingDialog
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import com.yleanlink.network.utils.RetrofitUtils
import io.reactivex.rxjava3.disposables.Disposable

class MsgCountP(context: Context) {

    var onGetMsgCountListener: OnGetMsgCountListener? = null
    var loading: LoadingDialog? = null

    init {
        loading = LoadingDialog(context)
    }

    /**
     * Sets the message-count listener and replaces any earlier one; assigning the public field
     * directly has the same effect.
     */
    fun setOnGetUserInfoPresenter1(onGetMsgCountListener: OnGetMsgCountListener) {
        this.onGetMsgCountListener = onGetMsgCountListener
    }

    interface OnGetMsgCountListener {
        fun onGetMsgCountSuc(result: MsgCountBean)
        fun onGetMsgCountFailed(result: String)
    }

    fun getMsgCount() {
        RetrofitUtils.getInstance()
        val observer = object : BaseResponse<MsgCountBean>(MsgCountBean::class.java) {
            override fun onStartNetwork(disposable: Disposable) {
                loading?.show("加载中...")
            }

            override fun onSuccess(entity: MsgCountBean) {
                loading?.close()
                onGetMsgCountListener?.onGetMsgCountSuc(entity)
            }

            // A list reply just closes the dialog; only a single MsgCountBean reaches
            // onGetMsgCountSuc.
            override fun onSuccess(entity: List<MsgCountBean>) {
                loading?.close()
            }

            override fun onSuccess(json: String) {
                super.onSuccess(json)
                loading?.close()
                var bean: CommonBean = JSONObject.parseObject<CommonBean>(json, CommonBean::class.java)

            }

            // The dialog is closed first, so it is already gone when onGetMsgCountFailed runs.
            override fun onFailure(message: String) {
                loading?.close()
                onGetMsgCountListener?.onGetMsgCountFailed(message)
            }

            override fun onFinishNetwork() {
            }
        }
        val params = LinkedHashMap<String, Any?>()
        publicParams(params)
        // only non-null values are sent as query parameters
        val query = LinkedHashMap<String, Any>()
        params.forEach { (key, value) ->
            if (value != null) query[key] = value
        }
        // The filtered query map is sent to the message count path, and the observer above
        // receives the start, result and failure callbacks from this subscription.
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java)
            .get("/user/phar/message/count", query)
            .compose(HttpManager.rxUd())
            .subscribe(observer)
    }
}
