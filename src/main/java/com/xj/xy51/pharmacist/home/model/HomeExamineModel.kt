/*
 * Fetches one page of the pharmacist's prescription list for a given status and delivers the
 * response to the caller's BaseResponse. getListData puts limit, page and status into an
 * insertion-ordered map, runs publicParams on it, copies the entries into the query map, and
 * issues a GET through the shared Retrofit API with HttpManager's rxUd transformer applied before
 * subscribing the callback.
 */
package com.xj.xy51.pharmacist.home.model

import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.xj.xy51.pharmacist.home.bean.PresListBean
import com.xj.xy51.pharmacist.home.contract.HomeExamineContract
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import com.yleanlink.network.utils.RetrofitUtils

class HomeExamineModel : HomeExamineContract.Model {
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
