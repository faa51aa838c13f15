/*
 * Requests one page of the reviewer data list with status "1" between the given start and end
 * times, sending the paging values as strings. The query is the non-null part of a map filled with
 * these values and publicParams(). The GET result is subscribed by the caller's BaseResponse.
 */
package com.xj.xy51.pharmacist.mine.model

import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.xj.xy51.pharmacist.mine.bean.AuditListBean
import com.xj.xy51.pharmacist.mine.contract.TodayCountContract
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi

class TodayCountModel : TodayCountContract.Model {
    override fun detachView() {
    }

    override fun getMyTodayAuditData(
        pageSizeStr: String,
        pageIndexStr: String,
        startTimeStr: String,
        endTimeStr: String,
        baseResponse: BaseResponse<AuditListBean>
    ) {
        val params = LinkedHashMap<String, Any?>().apply {
            put("limit", pageSizeStr)
            put("page", pageIndexStr)
            // AllCountModel requests the same path with "2", and nothing else differs between the
            // two queries.
            put("status", "1")
            put("startTime", startTimeStr)
            put("endTime", endTimeStr)
            publicParams()
        }
        // Only non-null values are sent with the request
        val queryMap = LinkedHashMap<String, Any>()
        params.map { (key, value) -> value?.let { queryMap[key] = it } }
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java)
            .get("/hospital/pharmacist/pres/reviewerDataList", queryMap)
            .compose(HttpManager.rxUd())
            .subscribe(baseResponse)
    }
}
