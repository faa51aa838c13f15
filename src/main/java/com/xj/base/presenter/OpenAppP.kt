/*
 * Loads banner entries of a given type with a GET and forwards them to a listener whose two
 * success overloads separate list replies from raw-JSON replies. openApp adds the type parameter,
 * merges in the shared parameters, drops nulls and subscribes the observer. That observer shows
 * the loading dialog at start and closes it in each result or failure callback.
 */
package com.xj.base.presenter

import android.content.Context
import com.xj.base.bean.BannerBean
import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.yleanlink.mvp.dialog.LoadingDialog
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import com.yleanlink.network.utils.RetrofitUtils
import io.reactivex.rxjava3.disposables.Disposable

class OpenAppP(context: Context) {

    var onOpenAppListener: OnOpenAppListener? = null
    var loading: LoadingDialog? = null


    init {
        loading = LoadingDialog(context)
    }

    fun setOnGetUserInfoPresenter1(onOpenAppListener: OnOpenAppListener) {
        this.onOpenAppListener = onOpenAppListener
    }

    interface OnOpenAppListener {
        /**
         * Called from the raw-JSON path with an empty string, not with the reply body.
         */
        fun onOpenAppSuc(result: String)
        fun onOpenAppSuc(result: List<BannerBean>)
        fun onOpenAppFailed(result: String)
    }

    fun openApp(type: String) {
        RetrofitUtils.getInstance()
        val observer = object : BaseResponse<BannerBean>(BannerBean::class.java) {
            override fun onStartNetwork(disposable: Disposable) {
                loading?.show("加载中...")
            }

            // A single BannerBean reply closes the dialog but does not reach the listener.
            override fun onSuccess(entity: BannerBean) {
                loading?.close()

            }

            override fun onSuccess(json: String) {
                super.onSuccess(json)
                loading?.close()
                onOpenAppListener?.onOpenAppSuc("")
            }

            override fun onSuccess(entity: List<BannerBean>) {
                loading?.close()
                onOpenAppListener?.onOpenAppSuc(entity)
            }

            override fun onFailure(message: String) {
                loading?.close()
                onOpenAppListener?.onOpenAppFailed(message)
            }

            override fun onFinishNetwork() {
            }
        }
        val params = LinkedHashMap<String, Any?>()
        // type is put before publicParams runs, so it heads the query order, and a type key set by
        // publicParams would replace this value.
        params.put("type", type)
        publicParams(params)
        // only non-null values are sent as query parameters
        val query = LinkedHashMap<String, Any>()
        params.forEach { (key, value) ->
            if (value != null) query[key] = value
        }
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java)
            .get("/shopstore/phar/banner/list/", query)
            .compose(HttpManager.rxUd())
            .subscribe(observer)
    }
}
