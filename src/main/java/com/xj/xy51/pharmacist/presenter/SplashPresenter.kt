/*
 * Fetches the splash banner list and passes it to the view. getSplashImg turns the type into a
 * query map and issues a GET through HttpManager's Retrofit instance with the shared rxUd
 * transformer. The BaseResponse observer is built with the view and the presenter's
 * CompositeDisposable and passes a list result to view.SplashImg. detachView clears that
 * disposable after the base detach runs.
 */
package com.xj.xy51.pharmacist.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.contract.SplashContract
import com.xj.xy51.pharmacist.entity.SplashEntity
import com.xj.xy51.pharmacist.model.SplashModel
import com.yleanlink.mvp.BaseMVPPresenter
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import com.yleanlink.network.utils.RetrofitUtils
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class SplashPresenter : BaseMVPPresenter<SplashContract.View,SplashContract.Model>(){
    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): SplashContract.Model {
        return SplashModel()
    }

    fun getSplashImg(type:Int){
        RetrofitUtils.instance
        // Only the list form of onSuccess does anything; single-entity results, failures and the
        // start and finish callbacks are ignored, so a failed request leaves the view unchanged.
        val observer = object : BaseResponse<SplashEntity>(SplashEntity::class.java, view, compositeDisposable){
            override fun onStartNetwork(disposable: Disposable) {

            }

            override fun onFinishNetwork() {

            }

            override fun onFailure(message: String) {
            }

            override fun onSuccess(entity: SplashEntity) {

            }

            override fun onSuccess(entity: MutableList<SplashEntity>) {
                view.SplashImg(entity)
            }
        }
        // Parameters are gathered as nullable values and then filtered, so for type 1 the request
        // carries only type=1.
        val params = LinkedHashMap<String, Any?>()
        params["type"] = type
        // null values are not sent as query parameters
        val query = LinkedHashMap<String, Any>()
        for ((key, value) in params) {
            if (value != null) {
                query[key] = value
            }
        }
        HttpManager.instance.instanceRetrofit(RequestApi::class.java)
            .get("/shopstore/doctor/banner/list", query)
            .compose(HttpManager.rxUd())
            .subscribe(observer)
    }

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }
}
