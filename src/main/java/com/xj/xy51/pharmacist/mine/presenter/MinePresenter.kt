/*
 * Fetches PresCountBean data and a signature state for the view. getPresCount goes through the
 * model with a callback that registers its disposable, brackets the request with the view's
 * beforeNetwork and afterNetwork, and forwards either the single-bean result or the failure
 * message. getSignatureData skips the model and sends a GET through HttpManager's RequestApi. Its
 * observer acts only in its raw-JSON handler, where it tells the view whether signature data is
 * present. detachView clears compositeDisposable, which cancels getPresCount's request if it is
 * still running.
 */
package com.xj.xy51.pharmacist.mine.presenter

import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.BaseEntity
import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.mine.bean.PresCountBean
import com.xj.xy51.pharmacist.mine.contract.MineContract
import com.xj.xy51.pharmacist.mine.model.MineModel
import com.yleanlink.mvp.BaseMVPPresenter
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import com.yleanlink.network.utils.RetrofitUtils
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class MinePresenter : BaseMVPPresenter<MineContract.View, MineContract.Model>() {

    private val compositeDisposable = CompositeDisposable()
    override fun createModel(): MineContract.Model {
        return MineModel()
    }


    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }

    /**
     * Only the single-bean success reaches view.success. The list overload does nothing with its
     * data.
     */
    fun getPresCount() {
        model.getPresCount(object :
            BaseResponse<PresCountBean>(PresCountBean::class.java) {
            override fun onFailure(message: String) {
                view.onFailed(message)
            }

            override fun onFinishNetwork() {
                view.afterNetwork()
            }

            override fun onStartNetwork(disposable: Disposable) {
                compositeDisposable.add(disposable)
                view.beforeNetwork("加载中...")
            }

            override fun onSuccess(json: String) {
                super.onSuccess(json)
            }

            override fun onSuccess(entity: PresCountBean) {
                view.success(entity)
            }

            override fun onSuccess(entity: List<PresCountBean>) {

            }

        })
    }

    /**
     * None of this observer's overrides touch the view's loading state, unlike those in
     * getPresCount.
     */
    fun getSignatureData() {
        RetrofitUtils.getInstance()
        val observer = object :
            BaseResponse<BaseEntity>(BaseEntity::class.java, view, compositeDisposable) {
            override fun onSuccess(json: String) {
                super.onSuccess(json)
                val baseEntity = JSONObject.parseObject(
                    json,
                    BaseEntity::class.java
                )
                // A response whose code differs from HttpManager.codeValue produces no view call
                // at all. The same holds for a failure, because onFailure is empty.
                if (baseEntity.code == HttpManager.codeValue) {
                    // null or empty data gives isImage(false).
                    view.isImage(!baseEntity.data.isNullOrEmpty())
                }
            }

            override fun onSuccess(entity: BaseEntity) {
            }

            override fun onSuccess(entity: List<BaseEntity>) {
            }

            override fun onFailure(message: String) {
            }

            override fun onStartNetwork(disposable: Disposable) {
            }

            override fun onFinishNetwork() {
            }
        }
        // params is never filled here, so query stays empty and the GET is sent without query
        // parameters.
        val params = LinkedHashMap<String, Any?>()
        // only non-null parameters are sent with the request
        val query = LinkedHashMap<String, Any>()
        // map runs only for its side effect of filling query. For example, params {a=1, b=null}
        // gives query {a=1}.
        params.map { entry -> entry.value?.let { query[entry.key] = it } }
        // The response reaches the observer above. That observer's own onStartNetwork does
        // nothing, and its constructor also receives view and compositeDisposable.
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java)
            .get("/hospital/phar/autograph/newInfo", query)
            .compose(HttpManager.rxUd())
            .subscribe(observer)
    }
}
