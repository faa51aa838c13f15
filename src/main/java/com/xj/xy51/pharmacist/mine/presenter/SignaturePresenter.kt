/*
 * Saves an electronic signature by posting the autograph value to a fixed path through
 * RetrofitUtils. The view and the CompositeDisposable go into the BaseResponse constructor, and
 * onStartNetwork is empty, so this presenter adds nothing to the container itself. Only the raw
 * JSON success has a body: it parses a BaseEntity and calls the view's success when the code
 * equals HttpManager.codeValue. detachView clears the container.
 */
package com.xj.xy51.pharmacist.mine.presenter

import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.BaseEntity
import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.mine.contract.SignatureContract
import com.xj.xy51.pharmacist.mine.model.SignatureModel
import com.yleanlink.mvp.BaseMVPPresenter
import com.yleanlink.network.HttpManager
import com.yleanlink.network.utils.RetrofitUtils
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class SignaturePresenter : BaseMVPPresenter<SignatureContract.View, SignatureContract.Model>() {
    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): SignatureContract.Model {
        return SignatureModel()
    }

    /**
     * 保存电子签名-app
     */
    fun saveSignature(autograph: String) {
        RetrofitUtils.getInstance()
            .post(
                "/hospital/doctor/autograph/addOrUpdate",
                object : BaseResponse<BaseEntity>(
                    BaseEntity::class.java,
                    view,
                    compositeDisposable
                ) {
                    // The result is read from the raw JSON, not from the typed entity overloads,
                    // which are left empty.
                    override fun onSuccess(json: String) {
                        super.onSuccess(json)
                        val entity = JSONObject.parseObject(json, BaseEntity::class.java)
                        if (entity.code == HttpManager.codeValue) {
                            // A non-matching code produces no call to the view at all, success or
                            // failure.
                            this@SignaturePresenter.view.success()
                        }
                    }

                    // Failures are not forwarded by this presenter, so the view is never told
                    // about them here.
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
                },
                false
            ) {
                // The trailing block calls put on its receiver to attach the signature string
                // under the autograph key.
                put("autograph", autograph)
            }
    }

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }
}
