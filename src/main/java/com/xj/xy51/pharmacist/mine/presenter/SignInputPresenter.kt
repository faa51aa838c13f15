/*
 * Submits a signature image address together with an id through SignInputModel, and reports the
 * outcome to the view. Loading state reaches the view through a beforeNetwork and afterNetwork
 * pair. Success is read only from the raw JSON callback: it is parsed into a CommonBean, and the
 * view hears about it only when the code matches HttpManager.codeValue. The typed entity callbacks
 * do nothing. Each request's disposable is kept so that detachView can cancel it.
 */
package com.xj.xy51.pharmacist.mine.presenter

import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.CommonBean
import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.mine.contract.SignInputContract
import com.xj.xy51.pharmacist.mine.model.SignInputModel
import com.yleanlink.mvp.BaseMVPPresenter
import com.yleanlink.network.HttpManager
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class SignInputPresenter : BaseMVPPresenter<SignInputContract.View, SignInputContract.Model>() {

    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): SignInputContract.Model {
        return SignInputModel()
    }

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }

    fun signAddEdt(autograph: String, id: String) {
        // An empty address goes straight back to the view as a failure, and no request is made.
        if (autograph.isEmpty()) {
            view.onFailed("签名图片地址为空")
            return
        }

        model.signAddEdt(autograph, id, object : BaseResponse<CommonBean>(CommonBean::class.java) {
            override fun onStartNetwork(disposable: Disposable) {
                // The disposable is tracked here so that clearing the container on detach disposes
                // the pending submit.
                compositeDisposable.add(disposable)
                view.beforeNetwork("提交中...")
            }

            override fun onFinishNetwork() {
                view.afterNetwork()
            }

            override fun onSuccess(entity: CommonBean) {

            }

            override fun onSuccess(entity: MutableList<CommonBean>) {
            }

            override fun onSuccess(json: String) {
                super.onSuccess(json)
                val commonBean = JSONObject.parseObject(json, CommonBean::class.java)
                // If the code differs, nothing further reaches the view from this callback. For
                // example, a non-matching code just ends quietly after afterNetwork.
                if (commonBean.code == HttpManager.codeValue) {
                    view.success(commonBean.requestId)
                }
            }

            override fun onFailure(message: String) {
                view.onFailed(message)
            }
        })
    }

}
