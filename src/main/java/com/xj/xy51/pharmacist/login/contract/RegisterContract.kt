/*
 * Declares the registration MVP contract: the model requests a code for a phone number with a
 * BaseResponse for PhoneCodeEntity, and the view receives that entity through success.
 */
package com.xj.xy51.pharmacist.login.contract

import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.login.entity.PhoneCodeEntity
import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

/**
 *
 * @Description:    注册
 */
interface RegisterContract {


    interface View : IBaseView {

        fun success(entity: PhoneCodeEntity)

    }

    interface Model : IBaseModel {
        fun getPhoneCode(phone: String,baseResponse: BaseResponse<PhoneCodeEntity>)

    }
}
