/*
 * Loads one page of a list for a given status through the model and sends the result to the view,
 * showing its own LoadingDialog while the request runs. In getListData, onStartNetwork adds the
 * request's Disposable to compositeDisposable, and detachView clears that container. The typed
 * onSuccess passes a non-null list to view.success. The raw-JSON onSuccess parses the body as
 * CommonBean and reports any code other than 200 through getListError. Every callback except
 * onFinishNetwork closes the dialog.
 */
package com.xj.xy51.pharmacist.home.presenter

import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.CommonBean
import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.home.bean.PresListBean
import com.xj.xy51.pharmacist.home.contract.HomeExamineContract
import com.xj.xy51.pharmacist.home.model.HomeExamineModel
import com.yleanlink.mvp.BaseMVPPresenter
import com.yleanlink.mvp.dialog.LoadingDialog
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class HomeExaminePresenter : BaseMVPPresenter<HomeExamineContract.View,  HomeExamineContract.Model>(){
    /**
     * A new dialog is created on each getListData call only when context is non-null. Otherwise
     * the field keeps its previous dialog or null, and the safe calls below then do nothing.
     */
    var loading: LoadingDialog? = null
    private val compositeDisposable = CompositeDisposable()
    override fun createModel(): HomeExamineContract.Model {
        return HomeExamineModel()
    }

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        // clear disposes every request added in onStartNetwork, so their later results are not
        // delivered to a detached view, and it leaves the container usable afterwards.
        compositeDisposable.clear()
    }

    fun getListData(limit:String,page:String,status:String){
        if (context != null) {
            loading = LoadingDialog(context)
        }
        model.getListData(limit,page,status,object :BaseResponse<PresListBean>(PresListBean::class.java) {
            override fun onStartNetwork(disposable: Disposable) {
                // The disposable is stored before the dialog is shown, so a detach from this point
                // on can still cancel the request.
                compositeDisposable.add(disposable)
                loading?.show("加载中")
            }
            override fun onSuccess(entity: PresListBean) {
                loading?.close()
                // A null list produces no view call, so the view keeps whatever it already shows.
                entity.list?.apply {
                    view.success(this)
                }
            }
            override fun onSuccess(json: String) {
                super.onSuccess(json)
                loading?.close()
                var bean  = JSONObject.parseObject(json,CommonBean::class.java)

                // Only a code other than 200 reaches the view here. A body whose code is 200
                // produces no view call in this method.
                if(bean.code!=200){
                    view.getListError(bean.message)

                }
            }
            override fun onFinishNetwork() {

            }
            override fun onFailure(message: String) {
                loading?.close()
                view.onFailed(message)
            }
            override fun onSuccess(entity: MutableList<PresListBean>) {
                loading?.close()
            }
        })

    }

}
