package com.xj.xy51.pharmacist.mine.contract

import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.mine.bean.BusinessCardBean
import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

interface BusinessCardContract {
    interface Model : IBaseModel {
        //名片信息
        fun getCardInfoData(baseResponse: BaseResponse<BusinessCardBean>)

    }

    /**
     * View gets the card on success, plus a separate shareSuccess callback carrying the share type.
     */
    interface View : IBaseView {
        //名片信息
        fun success(entity:BusinessCardBean)
        //分享成功
        fun shareSuccess(shareType: Int)

    }
}
