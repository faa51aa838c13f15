/*
 * Sends the user's edited name and avatar to the server with the login token and reports the
 * outcome to a listener. The constructor creates one LoadingDialog that every request of this
 * object reuses. setOnGetUserInfoPresenter1 must be called before edtUserInfo, because with no
 * listener the results are dropped without notice. The dialog is shown when the network call
 * starts and closed in each success and failure callback.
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

class EdtUserInfoP(
    context: Context
) {
    var loading: LoadingDialog? = null
    var onEdtUserInfoListener: OnEdtUserInfoListener? = null

    init {
        loading = LoadingDialog(context)
    }

    fun setOnGetUserInfoPresenter1(onEdtUserInfoListener: OnEdtUserInfoListener) {
        this.onEdtUserInfoListener = onEdtUserInfoListener
    }

    interface OnEdtUserInfoListener {
        fun onEdtUserInfoSuc(result: String)
        fun onEdtUserInfoFailed(result: String)
    }

    fun edtUserInfo(name: String, avatar: String) {
        RetrofitUtils.getInstance().post(
                "/user/phar/doctor/edit",
                object : BaseResponse<CommonBean>(CommonBean::class.java) {
                    override fun onStartNetwork(disposable: Disposable) {
                        loading?.show("加载中...")
                    }

                    override fun onSuccess(json: String) {
                        super.onSuccess(json)
                        loading?.close()
                        val result: CommonBean = JSONObject.parseObject(json, CommonBean::class.java)
                    }

                    override fun onSuccess(entity: CommonBean) {
                        loading?.close()
                        // Only the entity overload reports success, and it passes an empty string
                        // rather than any server data.
                        onEdtUserInfoListener?.onEdtUserInfoSuc("")
                    }

                    override fun onSuccess(entity: MutableList<CommonBean>) {
                        loading?.close()
                    }

                    override fun onFinishNetwork() {
                    }

                    override fun onFailure(message: String) {
                        loading?.close()
                        onEdtUserInfoListener?.onEdtUserInfoFailed(message)
                    }
                },
                isToken = true
        ) {
            // An empty argument leaves its key out of the body, so a caller can send just one of
            // the two fields.
            if (name != "")
                put("name", name)
            if (avatar != "")
                put("avatar", avatar)
            // 公开参数
            publicParams(this)
        }
    }
}
