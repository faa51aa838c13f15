/*
 * Declares a Model call for prescription counts, typed to PresCountBean. The View receives that
 * bean, plus a separate Boolean status through isImage.
 */
package com.xj.xy51.pharmacist.mine.contract

import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.mine.bean.PresCountBean
import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

interface MineContract {
    interface Model : IBaseModel {
        //处方数量
        fun getPresCount(baseResponse: BaseResponse<PresCountBean>)
    }

    interface View : IBaseView {
        //处方数量
        fun success(entity: PresCountBean)

        fun isImage(status: Boolean)


    }
}
