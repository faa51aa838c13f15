package com.xj.xy51.pharmacist.mine.model

import com.xj.base.bean.CommonBean
import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.xj.xy51.pharmacist.mine.contract.SignInputContract
import com.yleanlink.network.utils.RetrofitUtils

class SignInputModel : SignInputContract.Model {
    override fun detachView() {
    }

    override fun signAddEdt(autograph: String, id: String, baseResponse: BaseResponse<CommonBean>) {
        // Sent as form fields, not JSON. The body holds the autograph and the record's id (so an
        // existing signature is updated) plus the shared parameters.
        RetrofitUtils.getInstance().post("/hospital/doctor/autograph/addOrUpdate", baseResponse, isJson = false) {
            put("autograph", autograph)
            put("id", id)
            publicParams()
        }
    }
}
