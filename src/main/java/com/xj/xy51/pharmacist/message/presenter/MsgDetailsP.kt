/*
 * Fetches one message's details over HTTP and passes the parsed MsgBean to a registered listener,
 * showing a loading dialog while the request runs. Callers construct it with a Context, set the
 * listener, and then call msgDetails. The request is subscribed by an anonymous BaseResponse
 * observer whose callbacks close the dialog and send success or failure to the listener.
 */
package com.xj.xy51.pharmacist.message.presenter

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.CommonBean
import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.message.bean.MsgBean
import com.yleanlink.mvp.dialog.LoadingDialog
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import com.yleanlink.network.utils.RetrofitUtils
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.ResponseBody

/**
 * 消息详情
 */
class MsgDetailsP(context: Context) {
    /**
     * Created once in init, so repeated msgDetails calls share one dialog.
     */
    var loading: LoadingDialog? = null
    init{
        loading=LoadingDialog(context)
    }
    /**
     * Callback pair for the details request: the parsed bean on success, the error message on
     * failure.
     */
    interface OnGetMsgDetailsListener{
        fun onGetMsgDetailsSuc(result: MsgBean)
        fun onGetMsgDetailsFailed(result: String)
    }
    var onGetMsgDetailsListener: OnGetMsgDetailsListener? = null
    /**
     * Replaces any earlier listener. If none is set, outcomes still close the dialog but reach no
     * one.
     */
    fun setOnGetUserInfoPresenter1(onGetMsgDetailsListener: OnGetMsgDetailsListener){
        this.onGetMsgDetailsListener = onGetMsgDetailsListener
    }

    fun msgDetails(id:String) {
        RetrofitUtils.getInstance()//实例化Retrofit(一定先初始化)
        // The id is appended to the path as is, so id 42 requests /user/phar/message/info/42.
        val url = "/user/phar/message/info/"+id
        val observer: Observer<ResponseBody> = object : BaseResponse<MsgBean>(MsgBean::class.java) {
            override fun onFinishNetwork() {}

            override fun onStartNetwork(disposable: Disposable) {
                // Shown when the request starts. It is closed by the failure callback and by each
                // success callback.
                loading?.show("加载中...")
            }

            override fun onFailure(message: String) {
                loading?.close()
                onGetMsgDetailsListener?.onGetMsgDetailsFailed(message)//失败
            }

            override fun onSuccess(entity: MsgBean) {
                loading?.close()
                onGetMsgDetailsListener?.onGetMsgDetailsSuc(entity)
            }

            // A list-shaped result only closes the dialog and does not notify the listener.
            override fun onSuccess(entity: List<MsgBean>) {
                loading?.close()
            }

            override fun onSuccess(json: String) {
                // The base handling runs before the dialog closes. The parsed CommonBean is not
                // passed on, so no listener callback fires on this path.
                super.onSuccess(json)
                loading?.close()
                val bean: CommonBean = JSONObject.parseObject(json, CommonBean::class.java)
            }
        }
        //***************接下来是组装入参
        val params: MutableMap<String, Any> = mutableMapOf()
        // Copies params into the query map. params has no entries here, so the GET carries only
        // the path.
        val map = mutableMapOf<String,Any>()
        params.forEach{ (k,v)->
            v.let { map.put(k, it) }
        }
        // Sends the GET through the RequestApi instance from HttpManager, applies
        // HttpManager.rxUd(), and subscribes the observer defined above.
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java).get(url, map)
            .compose(HttpManager.rxUd())
            .subscribe(observer)

    }
}
