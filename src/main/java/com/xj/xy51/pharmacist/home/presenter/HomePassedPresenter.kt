/*
 * Loads a page of a list for a status through the model and relays the outcome to the view, which
 * draws its own progress state through beforeNetwork and afterNetwork. Each request's Disposable
 * goes into compositeDisposable when it starts, and detachView clears the container after the base
 * detach. A non-null list goes to view.success. A body whose CommonBean code is not 200 goes to
 * getListError, and a failed request goes to onFailed.
 */
package com.xj.xy51.pharmacist.home.presenter

import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.CommonBean
import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.home.bean.PresListBean
import com.xj.xy51.pharmacist.home.contract.HomePassedContract
import com.xj.xy51.pharmacist.home.model.HomePassedModel
import com.yleanlink.mvp.BaseMVPPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class HomePassedPresenter : BaseMVPPresenter<HomePassedContract.View, HomePassedContract.Model>(){
    private val compositeDisposable = CompositeDisposable()
    override fun createModel(): HomePassedContract.Model {
        return HomePassedModel()
    }

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }

    fun getListData(limit:String,page:String,status:String){
        model.getListData(limit,page,status,object : BaseResponse<PresListBean>(PresListBean::class.java){
            override fun onStartNetwork(disposable: Disposable) {
                // The disposable is registered before the view is told to show progress, so the
                // request is already cancellable.
                compositeDisposable.add(disposable)
                view.beforeNetwork("加载中...")
            }

            override fun onFinishNetwork() {
                view.afterNetwork()
            }

            override fun onSuccess(entity: PresListBean) {
                // When list is null the view gets no success call, and nothing else in this
                // callback reports it.
                entity.list?.apply {
                    view.success(this)
                }
            }
            override fun onSuccess(json: String) {
                super.onSuccess(json)
                val bean  = JSONObject.parseObject(json, CommonBean::class.java)
                // The body is parsed a second time as CommonBean just to read code and message.
                // Any value other than 200, for example 500, is passed on as an error.
                if(bean.code!= 200){
                    view.getListError(bean.message)
                }
            }

            override fun onFailure(message: String) {
                view.onFailed(message)
            }
            override fun onSuccess(entity: MutableList<PresListBean>) {
            }

        })

    }
}
