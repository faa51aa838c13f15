/*
 * Requests an SMS code for a phone number. An empty number gets the phone hint; otherwise it calls
 * RegisterModel.getPhoneCode and forwards the failure message or the PhoneCodeEntity to the view.
 * The request's Disposable is kept in compositeDisposable, so detachView can clear it.
 */
package com.xj.xy51.pharmacist.login.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.login.R
import com.xj.xy51.pharmacist.login.contract.RegisterContract
import com.xj.xy51.pharmacist.login.entity.PhoneCodeEntity
import com.xj.xy51.pharmacist.login.model.RegisterModel
import com.yleanlink.mvp.BaseMVPPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class RegisterPresenter : BaseMVPPresenter<RegisterContract.View, RegisterContract.Model>() {

    //存储RxJava的订阅关系，避免内存泄漏
    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): RegisterContract.Model = RegisterModel()

    /**
     * The base detach runs first, then clear() cancels any send still in flight and keeps the
     * container reusable.
     */
    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        // 在这里释放资源，比如取消订阅等
        compositeDisposable.clear()
    }

    /**
     * No format check is made here: any non-empty string, e.g. "123", is sent as the phone number.
     */
    fun getPhoneCode(phone: String) {
        if (phone.isEmpty()) {
            view.onFailed(context.getString(R.string.login_hint_phone))
            return
        }
        model.getPhoneCode(phone, object :
            BaseResponse<PhoneCodeEntity>(PhoneCodeEntity::class.java) {
            override fun onFailure(message: String) {
                view.onFailed(message)
            }

            override fun onSuccess(entity: PhoneCodeEntity) {
                view.success(entity)
            }

            override fun onSuccess(entity: MutableList<PhoneCodeEntity>) {

            }

            // Registered so detachView can cancel the request; the view shows a sending state until
            // onFinishNetwork.
            override fun onStartNetwork(disposable: Disposable) {
                compositeDisposable.add(disposable)
                view.beforeNetwork("正在发送...")
            }

            override fun onFinishNetwork() {
                view.afterNetwork()
            }
        })
    }


}
