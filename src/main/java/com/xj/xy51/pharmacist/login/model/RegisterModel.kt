package com.xj.xy51.pharmacist.login.model

import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.login.contract.RegisterContract
import com.xj.xy51.pharmacist.login.entity.PhoneCodeEntity
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi

class RegisterModel : RegisterContract.Model {
    /**
     * Asks the SMS code endpoint for a code, as the login screen does (source 3, type 1), so the new
     * user can then log in by SMS.
     */
    override fun getPhoneCode(phone: String, baseResponse: BaseResponse<PhoneCodeEntity>) {
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java)
            .get("/system/m/sms/code/$phone", mapOf("sourceType" to "3", "smsType" to "1"))
            .compose(HttpManager.rxUd())
            .subscribe(baseResponse)
    }

    override fun detachView() {
    }
}
