/*
 * Fetches the current signature record with a GET and reports it to a listener as a SignInfoBean.
 * getSignInfo adds the public parameters to a query map, sends it through a RequestApi instance
 * from HttpManager and subscribes a BaseResponse observer. The reply can arrive either as an
 * object, handled by the entity overload, or as plain text, wrapped into a bean in the JSON
 * overload. Both paths feed the same success method. The loading dialog comes from the constructor
 * and is reused by every call.
 */
package com.xj.base.presenter

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.CommonBean
import com.xj.base.bean.SignInfoBean
import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.yleanlink.mvp.dialog.LoadingDialog
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import com.yleanlink.network.utils.RetrofitUtils
import io.reactivex.rxjava3.disposables.Disposable

class GetSignInfoPresenter(
    context: Context
) {
    var loading: LoadingDialog? = null
    var onGetSignInfoPresenter: OnGetSignInfoListener? = null

    init {
        loading = LoadingDialog(context)
    }

    fun setOnGetSignInfoPresenter1(onGetSignInfoPresenter: OnGetSignInfoListener) {
        this.onGetSignInfoPresenter = onGetSignInfoPresenter
    }

    interface OnGetSignInfoListener {
        fun onGetSignInfoSuc(result: SignInfoBean?)
        fun onGetSignInfoFailed(result: String)
    }

    fun getSignInfo() {
        RetrofitUtils.getInstance()
        val observer = object : BaseResponse<SignInfoBean>(SignInfoBean::class.java) {
            override fun onStartNetwork(disposable: Disposable) {
                loading?.show("加载中...")
            }

            override fun onSuccess(json: String) {
                super.onSuccess(json)
                loading?.close()
                val result: CommonBean = JSONObject.parseObject(json, CommonBean::class.java)
                // the server answers the signature's address as plain text (or null): no object
                // reaches the entity overload, so it is reported here
                if (result.code == HttpManager.codeValue && result.data?.startsWith("{") != true) {
                    onGetSignInfoPresenter?.onGetSignInfoSuc(SignInfoBean().apply { autograph = result.data })
                }
            }

            // This overload reports an object reply. A list result closes the dialog without
            // calling the listener.
            override fun onSuccess(entity: SignInfoBean) {
                loading?.close()
                onGetSignInfoPresenter?.onGetSignInfoSuc(entity)
            }

            override fun onSuccess(entity: MutableList<SignInfoBean>) {
                loading?.close()
            }

            override fun onFinishNetwork() {
            }

            override fun onFailure(message: String) {
                loading?.close()
                onGetSignInfoPresenter?.onGetSignInfoFailed(message)
            }
        }
        // Only publicParams fills this map before its entries are copied into the query passed to
        // get.
        val params = linkedMapOf<String, Any>()
        // 公开参数
        publicParams(params)
        // Only entries with a non-null value are sent
        val query = linkedMapOf<String, Any>()
        params.map { (key, value) -> value?.let { query[key] = it } }
        HttpManager.instance
            .instanceRetrofit(RequestApi::class.java)
            .get("/hospital/phar/autograph/newInfo", query)
            .compose(HttpManager.rxUd())
            .subscribe(observer)
    }
}
