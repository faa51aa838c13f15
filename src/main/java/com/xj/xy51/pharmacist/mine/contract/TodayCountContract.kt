/*
 * Declares a Model call for today's audit statistics by page and date range. The matching View
 * callback takes a read-only List of MyAuditBean.
 */
package com.xj.xy51.pharmacist.mine.contract

import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.mine.bean.AuditListBean
import com.xj.xy51.pharmacist.mine.bean.MyAuditBean
import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

interface TodayCountContract {
    interface Model : IBaseModel {
        //今日统计
        fun getMyTodayAuditData(pageSize: String,
                       pageNum: String,
                       startDate: String,
                       endDate: String,
                       baseResponse: BaseResponse<AuditListBean>)
    }

    interface View : IBaseView {
        //今日统计
        fun success(entity: List<MyAuditBean>)

    }
}
