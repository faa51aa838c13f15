/*
 * Requests a page of messages filtered by type and passes the parsed MsgListBean to a registered
 * listener, with a loading dialog around the call. Callers build it with a Context, set the
 * listener, and then call msglist. Arguments are collected into a map, passed through
 * publicParams, copied, and sent as GET query parameters. A second method sends the
 * message-details request to the same path scheme as MsgDetailsP.
 */
package com.xj.xy51.pharmacist.message.presenter

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.CommonBean
import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.xj.xy51.pharmacist.message.bean.MsgBean
import com.xj.xy51.pharmacist.message.bean.MsgListBean
import com.yleanlink.mvp.dialog.LoadingDialog
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import com.yleanlink.network.utils.RetrofitUtils
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.ResponseBody

/**
 * 消息列表
 */
class MsgListP(context: Context) {
    /**
     * Created once in init, so every request from this instance reuses the same dialog.
     */
    var loading: LoadingDialog? = null
    init{
        loading=LoadingDialog(context)
    }
    /**
     * Callback pair for the list request: the parsed page on success, the error message on
     * failure.
     */
    interface OnGetMsgListListener{
        fun onGetMsgListSuc(result: MsgListBean)
        fun onGetMsgListFailed(result: String)
    }
    var onGetMsgListListener: OnGetMsgListListener? = null
    /**
     * Replaces any earlier listener. With none set, results close the dialog and are then dropped.
     */
    fun setOnGetUserInfoPresenter1(onGetMsgListListener: OnGetMsgListListener){
        this.onGetMsgListListener = onGetMsgListListener
    }

    /**
     * All three values are sent as strings, so limit "10" and page "1" go out as limit=10 and
     * page=1 beside type.
     */
    fun msglist(limit:String,page:String,type:String) {
        RetrofitUtils.getInstance()//实例化Retrofit(一定先初始化)
        val url = "/user/phar/message/list"
        val observer: Observer<ResponseBody> = object : BaseResponse<MsgListBean>(MsgListBean::class.java) {
            override fun onFinishNetwork() {}

            // Shown when the request starts. The failure callback and each success callback close
            // it.
            override fun onStartNetwork(disposable: Disposable) {
                loading?.show("加载中...")
            }

            override fun onFailure(message: String) {
                loading?.close()
                // Closes the dialog before reporting, so the listener never sees it still open.
                onGetMsgListListener?.onGetMsgListFailed(message)//失败
            }

            override fun onSuccess(entity: MsgListBean) {
                loading?.close()
                onGetMsgListListener?.onGetMsgListSuc(entity)
            }

            // A list-shaped result only closes the dialog and does not notify the listener.
            override fun onSuccess(entity: List<MsgListBean>) {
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
        params.run {
            put("limit", limit)
            put("page", page)
            put("type", type)
        }
        // Called after the three puts and before the copy below, so any entries it places in
        // params are carried into the request. Its return value is not used.
        publicParams(params)
        val map = mutableMapOf<String,Any>()
        // Copies every entry into a fresh map. Values are non-null Any, so each one is put.
        params.forEach{ (k,v)->
            v.let { map.put(k, it) }
        }
        // Sends the GET through HttpManager's RequestApi instance, applies HttpManager.rxUd(), and
        // subscribes the observer above.
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java).get(url, map)
            .compose(HttpManager.rxUd())
            .subscribe(observer)

    }
    /**
     * 消息详情
     */
    fun msgDetails(id:String) {
        RetrofitUtils.getInstance()//实例化Retrofit(一定先初始化)
        // The path is built as in MsgDetailsP, so id 42 gives /user/phar/message/info/42.
        val url = "/user/phar/message/info/"+id
        val observer: Observer<ResponseBody> = object : BaseResponse<MsgBean>(MsgBean::class.java) {
            override fun onFinishNetwork() {}

            override fun onStartNetwork(disposable: Disposable) {

            }

            override fun onFailure(message: String) {

            }

            override fun onSuccess(entity: MsgBean) {

            }

            override fun onSuccess(entity: List<MsgBean>) {

            }

            override fun onSuccess(json: String) {

            }
        }
        //***************接下来是组装入参
        val params: MutableMap<String, Any> = mutableMapOf()
        // params is empty, so the query map stays empty and only the path identifies the message.
        val map = mutableMapOf<String,Any>()
        params.forEach{ (k,v)->
            v.let { map.put(k, it) }
        }
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java).get(url, map)
            .compose(HttpManager.rxUd())
            .subscribe(observer)

    }
}
