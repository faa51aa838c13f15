/*
 * Checks login input, calls LoginModel, and turns each BaseResponse callback into view updates: a
 * logging-in message while the request runs, an error text on failure, and view.success on
 * success. Each request's Disposable goes into compositeDisposable, so detachView cancels requests
 * still running. A password login saves the returned token with SPUtil, while an SMS login
 * registers it with ParameterInterceptor instead.
 */
package com.xj.xy51.pharmacist.login.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.base.http.BaseResponse
import com.xj.base.interceptor.ParameterInterceptor
import com.xj.base.utils.SPUtil
import com.xj.xy51.pharmacist.login.R
import com.xj.xy51.pharmacist.login.contract.LoginContract
import com.xj.xy51.pharmacist.login.entity.UserInfoEntity
import com.xj.xy51.pharmacist.login.model.LoginModel
import com.yleanlink.mvp.BaseMVPPresenter
import com.yleanlink.utils.LogUtil
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class LoginPresenter : BaseMVPPresenter<LoginContract.View, LoginContract.Model>() {

    //存储RxJava的订阅关系，避免内存泄漏
    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): LoginContract.Model = LoginModel()

    /**
     * clear() rather than dispose() keeps the container reusable if the presenter is attached
     * again.
     */
    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        // 在这里释放资源，比如取消订阅等
        compositeDisposable.clear()
    }

    /**
     * Phone is checked before password, so when both are empty, e.g. "" and "", only the phone
     * hint is shown and no request is sent.
     */
    fun login(phone: String, pwd: String) {
        if (phone.isEmpty()) {
            view.onFailed(context.getString(R.string.login_hint_phone))
            return
        }
        if (pwd.isEmpty()) {
            view.onFailed(context.getString(R.string.login_hint_password))
            return
        }
        model.login(phone, pwd, object :
            BaseResponse<UserInfoEntity>(UserInfoEntity::class.java) {
            override fun onFailure(message: String) {
                view.onFailed(message)
            }

            override fun onSuccess(entity: UserInfoEntity) {
                // The token is saved before view.success, so it is already stored when the view
                // reacts to the successful login.
                SPUtil.setToken(entity.access_token)
                LogUtil.i("token", entity.access_token)
                view.success(entity)
            }

            override fun onSuccess(entity: MutableList<UserInfoEntity>) {

            }

            override fun onStartNetwork(disposable: Disposable) {
                compositeDisposable.add(disposable)
                view.beforeNetwork("登录中...")
            }

            override fun onFinishNetwork() {
                view.afterNetwork()
            }
        })
    }


    fun loginSms(phone: String, code: String) {
        if (phone.isEmpty()) {
            view.onFailed(context.getString(R.string.login_hint_phone))
            return
        }
        if (code.isEmpty()) {
            view.onFailed(context.getString(R.string.login_hint_password))
            return
        }
        model.loginSms(phone, code, object :
            BaseResponse<UserInfoEntity>(UserInfoEntity::class.java) {
            override fun onFailure(message: String) {
                // Any failure text containing 已过期 is replaced by a fixed message, e.g. "验证码已过期"
                // becomes "验证码已失效"; all other messages pass through unchanged.
                if (message.indexOf("已过期") != -1) {
                    view.onFailed("验证码已失效")
                } else {
                    view.onFailed(message)
                }
            }

            override fun onSuccess(entity: UserInfoEntity) {
                // Registers a callback with ParameterInterceptor that writes the token into
                // paramsMap under "token", or an empty string when access_token is null; unlike
                // login, this path does not call SPUtil.setToken.
                ParameterInterceptor.addParams { _, paramsMap, _, _ ->

                    paramsMap["token"] = entity.access_token ?: ""
                }

                view.success(entity)
            }

            override fun onSuccess(entity: MutableList<UserInfoEntity>) {

            }

            override fun onStartNetwork(disposable: Disposable) {
                compositeDisposable.add(disposable)
                view.beforeNetwork("登录中...")
            }

            override fun onFinishNetwork() {
                view.afterNetwork()
            }
        })
    }
}
