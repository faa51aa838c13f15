package com.xj.xy51.pharmacist.mine.contract

import com.xj.base.bean.CommonBean
import com.xj.base.http.BaseResponse
import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

interface SignInputContract {
    interface Model : IBaseModel {
        /**
         * Sends autograph and id. View.success later receives a requestId String.
         */
        fun signAddEdt(autograph: String, id: String, baseResponse: BaseResponse<CommonBean>)
    }

    interface View : IBaseView {
        fun success(requestId: String)

    }
}
