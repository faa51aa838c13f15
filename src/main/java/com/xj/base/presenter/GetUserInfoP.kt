/*
 * Fetches the signed-in user's profile with a GET request and hands it to a listener, showing a
 * loading dialog while the request runs. The caller builds the presenter with a Context, registers
 * an OnGetUserInfoListener, then calls getUserInfo. The anonymous BaseResponse observer routes the
 * reply to the dialog, to local storage and to the listener.
 */
package com.xj.base.presenter

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.CommonBean
import com.xj.base.bean.UserInfo
import com.xj.base.http.BaseResponse
import com.xj.base.utils.SPUtil
import com.xj.base.utils.publicParams
import com.yleanlink.mvp.dialog.LoadingDialog
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import com.yleanlink.network.utils.RetrofitUtils
import io.reactivex.rxjava3.disposables.Disposable

class GetUserInfoP(context: Context) {

    /**
     * Nullable and called with safe calls, so with no listener set the reply still closes the
     * dialog and is stored, but nothing is told about it.
     */
    var onGetUserInfoPresenter: OnGetUserInfoListener? = null
    var loading: LoadingDialog? = null

    init {
        loading = LoadingDialog(context)
    }

    fun setOnGetUserInfoPresenter1(onGetUserInfoPresenter: OnGetUserInfoListener) {
        this.onGetUserInfoPresenter = onGetUserInfoPresenter
    }

    interface OnGetUserInfoListener {
        fun onGetUserInfoSuc(result: UserInfo)
        fun onGetUserInfoFailed(result: String)
    }

    fun getUserInfo() {
        RetrofitUtils.getInstance()
        val observer = object : BaseResponse<UserInfo>(UserInfo::class.java) {
            override fun onStartNetwork(disposable: Disposable) {
                loading?.show("加载中...")
            }

            override fun onSuccess(entity: UserInfo) {
                // The profile is stored before the listener is notified, so the stored copy is
                // already written when onGetUserInfoSuc runs.
                SPUtil.setUserInfo(entity)
                loading?.close()
                onGetUserInfoPresenter?.onGetUserInfoSuc(entity)
            }


            override fun onSuccess(entity: List<UserInfo>) {
                loading?.close()
            }

            // Raw-JSON replies only close the dialog; the parsed bean is not passed on, so the
            // listener hears nothing from this path.
            override fun onSuccess(json: String) {
                super.onSuccess(json)
                loading?.close()
                var bean: CommonBean = JSONObject.parseObject<CommonBean>(json, CommonBean::class.java)

            }

            override fun onFailure(message: String) {
                loading?.close()
                onGetUserInfoPresenter?.onGetUserInfoFailed(message)
            }

            override fun onFinishNetwork() {
            }

        }
        val params = LinkedHashMap<String, Any?>()
        // publicParams fills this same map before the null filter below, so any null entry it adds
        // is left out of the request.
        publicParams(params)
        // only non-null values are sent as query parameters
        val query = LinkedHashMap<String, Any>()
        params.forEach { (key, value) ->
            if (value != null) query[key] = value
        }
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java)
            .get("/user/phar/doctor/info", query)
            .compose(HttpManager.rxUd())
            .subscribe(observer)
    }
}
