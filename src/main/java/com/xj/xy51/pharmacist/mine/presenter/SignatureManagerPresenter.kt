/*
 * Fetches the electronic signature info with a GET to a fixed path through HttpManager's Retrofit
 * instance, then hands the result to the view. The observer receives the view and the
 * CompositeDisposable through its constructor, and overrides all its callbacks except the raw JSON
 * one with empty bodies. That JSON is parsed into a BaseEntity, and only a code equal to
 * HttpManager.codeValue forwards its data to the view. detachView clears the container.
 */
package com.xj.xy51.pharmacist.mine.presenter

import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.BaseEntity
import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.mine.contract.SignatureManagerContract
import com.xj.xy51.pharmacist.mine.model.SignatureManagerModel
import com.yleanlink.mvp.BaseMVPPresenter
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import com.yleanlink.network.utils.RetrofitUtils
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class SignatureManagerPresenter :
    BaseMVPPresenter<SignatureManagerContract.View, SignatureManagerContract.Model>() {
    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): SignatureManagerContract.Model {
        return SignatureManagerModel()
    }

    /**
     * 我的电子签名-app
     */
    fun getDoctorSignature() {
        RetrofitUtils.getInstance()
        // Only the JSON success override has a body, so failures and start or finish events
        // trigger nothing in this presenter.
        val observer = object : BaseResponse<BaseEntity>(
            BaseEntity::class.java,
            view,
            compositeDisposable
        ) {
            override fun onSuccess(json: String) {
                super.onSuccess(json)
                val entity = JSONObject.parseObject(json, BaseEntity::class.java)
                if (entity.code == HttpManager.codeValue) {
                    // The label selects the presenter's view rather than any view member of the
                    // anonymous BaseResponse. A null data becomes an empty string, so a matching
                    // code with no data calls success("").
                    this@SignatureManagerPresenter.view.success(entity.data ?: "")
                }
            }

            override fun onFailure(message: String) {
            }

            override fun onFinishNetwork() {
            }

            override fun onStartNetwork(disposable: Disposable) {
            }

            override fun onSuccess(entity: BaseEntity) {
            }

            override fun onSuccess(entity: MutableList<BaseEntity>) {
            }
        }
        // Only non-null parameters are sent with the request
        val params = LinkedHashMap<String, Any?>()
        // The query map's value type is non-null Any, so it can only receive the entries whose
        // values pass the null check below.
        val query = LinkedHashMap<String, Any>()
        params.forEach { (key, value) ->
            if (value != null) {
                query[key] = value
            }
        }
        // The observable is transformed by HttpManager.rxUd() before the observer subscribes.
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java)
            .get("/hospital/phar/autograph/newInfo", query)
            .compose(HttpManager.rxUd())
            .subscribe(observer)
    }

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }
}
