/*
 * Requests one page of the pharmacist's prescription list for the status given and subscribes the
 * supplied BaseResponse to the result. The path and parameter building match the examine and
 * passed list models, so the caller's status value alone selects which prescriptions come back.
 * Limit, page and status are gathered in order, publicParams runs on them, and rxUd is applied.
 */
package com.xj.xy51.pharmacist.home.model

import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.xj.xy51.pharmacist.home.bean.PresListBean
import com.xj.xy51.pharmacist.home.contract.HomeReturnContract
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import com.yleanlink.network.utils.RetrofitUtils

class HomeReturnModel : HomeReturnContract.Model {
    override fun detachView() {

    }

    override fun getListData(
        limit: String,
        page: String,
        status: String,
        baseResponse: BaseResponse<PresListBean>
    ) {
        RetrofitUtils.getInstance()
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["limit"] = limit
        params["page"] = page
        params["status"] = status
        params.publicParams()
        // only entries with a value are sent as query parameters
        val query: MutableMap<String, Any> = LinkedHashMap()
        for ((key, value) in params) {
            if (value != null) query[key] = value
        }
        HttpManager.getInstance()
            .instanceRetrofit(RequestApi::class.java)
            .get("/hospital/pharmacist/pres/list", query)
            .compose(HttpManager.rxUd())
            .subscribe(baseResponse)
    }

}
