/*
 * Sends the password and SMS-code login requests as POSTs through RetrofitUtils. Each request
 * fills its parameter map with the credentials plus publicParams, and reports the outcome only
 * through the caller's BaseResponse.
 */
package com.xj.xy51.pharmacist.login.model

import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.xj.xy51.pharmacist.login.contract.LoginContract
import com.xj.xy51.pharmacist.login.entity.UserInfoEntity
import com.yleanlink.network.utils.RetrofitUtils

class LoginModel : LoginContract.Model {

    /**
     * Arguments are sent unchecked; LoginPresenter rejects an empty phone or password before it
     * calls this.
     */
    override fun login(phone: String, pwd: String, baseResponse: BaseResponse<UserInfoEntity>) {
        RetrofitUtils.getInstance().post<UserInfoEntity>("/system/api/pharmacist/login", baseResponse, false, true) {
            this["phone"] = phone
            this["pwd"] = pwd
            //补充参数
            publicParams(this)
        }
    }

    /**
     * Same shape as login, but posts the code under "code" to the login-sms path.
     */
    override fun loginSms(phone: String, code: String, baseResponse: BaseResponse<UserInfoEntity>) {
        RetrofitUtils.getInstance().post<UserInfoEntity>("/system/api/pharmacist/login-sms", baseResponse, false, true) {
            this["phone"] = phone
            this["code"] = code
            //补充参数
            publicParams(this)
        }
    }

    override fun detachView() {
    }
}
