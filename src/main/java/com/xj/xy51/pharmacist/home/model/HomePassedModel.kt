/*
 * Loads one page of the pharmacist's prescription list and passes the response to the supplied
 * BaseResponse. The request is built exactly as in the examine and return list models, same path
 * and same parameters, so only the status value the caller passes tells these lists apart. Limit,
 * page and status go into an ordered map, publicParams runs on it, and the GET is composed with
 * rxUd.
 */
package com.xj.xy51.pharmacist.home.model

import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.xj.xy51.pharmacist.home.bean.PresListBean
import com.xj.xy51.pharmacist.home.contract.HomePassedContract
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import com.yleanlink.network.utils.RetrofitUtils

class HomePassedModel : HomePassedContract.Model {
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
