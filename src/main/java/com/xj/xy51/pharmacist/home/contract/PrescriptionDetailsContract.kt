/*
 * Declares the MVP pair for a single prescription: the model loads its details, submits a check
 * result with reason and status, and starts or queries signing, each reporting through a
 * BaseResponse callback, while the view has one success hook per outcome.
 */
package com.xj.xy51.pharmacist.home.contract

import com.xj.base.bean.CommonBean
import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.home.bean.PrescDetailsBean
import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

interface PrescriptionDetailsContract {

    interface Model : IBaseModel {
        fun GetPresDetail(id: String, baseResponse: BaseResponse<PrescDetailsBean>)
        fun PresCheck(id: String, reason: String, status: String, baseResponse: BaseResponse<CommonBean>)
        fun sign(prId: String, baseResponse: BaseResponse<CommonBean>)
        fun hasSign(prId: String, baseResponse: BaseResponse<CommonBean>)
    }

    interface View : IBaseView {
        fun success(entity: PrescDetailsBean)
        fun presCheckSuccess(result: String)
        fun signSuccess(result: String)
        fun hasSignSuccess()


    }
}
