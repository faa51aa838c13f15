/*
 * Requests one page of the reviewer data list for a time range with status "2". The paging and
 * time strings, plus whatever publicParams() adds, go into a nullable map, and the non-null
 * entries are copied to the query map. The GET is then composed with HttpManager.rxUd() and
 * subscribed by the caller's BaseResponse.
 */
package com.xj.xy51.pharmacist.mine.model

import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.xj.xy51.pharmacist.mine.bean.AuditListBean
import com.xj.xy51.pharmacist.mine.contract.AllCountContract
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi

class AllCountModel : AllCountContract.Model {
    override fun detachView() {
    }

    override fun getMyAllCountData(
        pageSizeStr: String,
        pageIndexStr: String,
        startTimeStr: String,
        endTimeStr: String,
        baseResponse: BaseResponse<AuditListBean>
    ) {
        val params = LinkedHashMap<String, Any?>().apply {
            put("limit", pageSizeStr)
            put("page", pageIndexStr)
            // This fixed status is the only difference from TodayCountModel, which queries the
            // same path with "1".
            put("status", "2")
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
