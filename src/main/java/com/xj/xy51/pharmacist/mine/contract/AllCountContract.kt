/*
 * Declares a Model call for all-time audit statistics by page and date range. The matching View
 * callback takes a mutable list of MyAuditBean.
 */
package com.xj.xy51.pharmacist.mine.contract

import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.mine.bean.AuditListBean
import com.xj.xy51.pharmacist.mine.bean.MyAuditBean
import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

interface AllCountContract {
    interface Model : IBaseModel {
        //全部统计
        fun getMyAllCountData(pageSize: String,
                           pageNum: String,
                           startDate: String,
                           endDate: String,
                           baseResponse: BaseResponse<AuditListBean>)
    }

    interface View : IBaseView {
        //全部统计
        fun success(entity: MutableList<MyAuditBean>)

    }
}
