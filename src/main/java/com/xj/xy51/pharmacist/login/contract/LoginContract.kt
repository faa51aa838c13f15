/*
 * Declares the login MVP contract: the model offers password login and SMS-code login, each taking
 * a phone number, a credential and a BaseResponse for the resulting UserInfoEntity, which the view
 * receives through success.
 */
package com.xj.xy51.pharmacist.login.contract

import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.login.entity.UserInfoEntity
import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

/**
 *
 * @Description:     登录相关的契约管理
 */
interface LoginContract {

    interface View : IBaseView {

        /**
         * 登录成功回调
         */
        fun success(entity: UserInfoEntity)


    }

    interface Model : IBaseModel {

        /**
         * 用户密码登录
         */
        fun login(phone: String, pwd: String, baseResponse: BaseResponse<UserInfoEntity>)

        /**
         * 验证码登录
         */
        fun loginSms(phone: String, code: String, baseResponse: BaseResponse<UserInfoEntity>)

    }
}
