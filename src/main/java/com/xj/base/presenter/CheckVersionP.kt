/*
 * Asks the server for the latest version for a given platform and environment and hands the
 * outcome to the listener supplied at construction. CheckVersion builds an anonymous RxJava
 * observer, then sends a GET through a RequestApi instance from HttpManager and subscribes the
 * observer at once. The reply body is parsed with fastjson and routed to the listener's success or
 * failure method. No state is kept between calls, so each call starts an independent request.
 */
package com.xj.base.presenter

import android.content.Context
import android.content.pm.PackageManager
import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.VersionBean
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.ResponseBody

class CheckVersionP(
    private var onCheckVersionListener: OnCheckVersionListener,
    private val context: Context
) {

    fun CheckVersion(
        env: String,
        platform: String,
    ) {
        val observer = object : Observer<ResponseBody> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: ResponseBody) {
                // Text that fastjson parses to null is reported as a failure with a generic
                // message.
                val jo = JSONObject.parseObject(t.string())
                if (jo == null) {
                    onCheckVersionListener.OnCheckVersiongFailed("未知错误")
                    return
                }
                // getInteger yields null when the key is absent, which fails the equality below
                // and takes the failure branch.
                val code = jo.getInteger(HttpManager.codeName)
                val msg = jo.getString(HttpManager.msgName)
                // Reading the data field as a string lets an object value be parsed again into
                // VersionBean at the next step.
                val data = jo.getString(HttpManager.dataName)
                if (code == HttpManager.codeValue) {
                    if (data != null) {
                        val result: VersionBean = JSONObject.parseObject(data, VersionBean::class.java)
                        onCheckVersionListener.OnCheckVersiongSuc(result)
                    } else {
                        // A success code without data still counts as success, so the listener
                        // must accept a null VersionBean.
                        onCheckVersionListener.OnCheckVersiongSuc(null)
                    }
                } else {
                    // A missing message becomes an empty string rather than null.
                    onCheckVersionListener.OnCheckVersiongFailed(msg ?: "")
                }
            }

            override fun onError(e: Throwable) {
                onCheckVersionListener.OnCheckVersiongFailed(e.message ?: "未知错误")
            }

            override fun onComplete() {
            }
        }
        val params = linkedMapOf<String, Any>()
        // Only entries with a non-null value are sent
        val query = linkedMapOf<String, Any>()
        params.map { (key, value) -> value?.let { query[key] = it } }
        HttpManager.instance
            .instanceRetrofit(RequestApi::class.java)
            .get("/system/p/version/latest/${platform}/${env}", query)
            .compose(HttpManager.rxUd())
            .subscribe(observer)
    }

    interface OnCheckVersionListener {
        @Throws(PackageManager.NameNotFoundException::class)
        fun OnCheckVersiongSuc(result: VersionBean?)
        fun OnCheckVersiongFailed(result: String)
    }

}
