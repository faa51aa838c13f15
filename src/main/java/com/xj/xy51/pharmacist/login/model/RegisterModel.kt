package com.xj.xy51.pharmacist.login.model

import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.login.contract.RegisterContract
import com.xj.xy51.pharmacist.login.entity.PhoneCodeEntity
import com.yleanlink.network.utils.RetrofitUtils

class RegisterModel : RegisterContract.Model {
    /**
     * Sends only the phone, without the extra flags or publicParams that LoginModel passes.
     */
    override fun getPhoneCode(phone: String, baseResponse: BaseResponse<PhoneCodeEntity>) {
        RetrofitUtils.getInstance().post<PhoneCodeEntity>("/system/api/pharmacist/login-sms", baseResponse) {
            this["phone"] = phone
        }
    }

    override fun detachView() {
    }
}
