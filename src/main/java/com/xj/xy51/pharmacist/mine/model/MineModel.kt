/*
 * Fetches the PresCountBean count through a GET whose query holds only the non-null entries that
 * publicParams() puts into a fresh map. The result goes to the caller's BaseResponse subscriber
 * after HttpManager.rxUd() is composed.
 */
package com.xj.xy51.pharmacist.mine.model

import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.xj.xy51.pharmacist.mine.bean.PresCountBean
import com.xj.xy51.pharmacist.mine.contract.MineContract
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi

class MineModel : MineContract.Model {
    override fun detachView() {
    }

    override fun getPresCount(baseResponse: BaseResponse<PresCountBean>) {
        val params = LinkedHashMap<String, Any?>().apply {
            publicParams()
        }
        // Only non-null values are sent with the request
        val queryMap = LinkedHashMap<String, Any>()
        // LinkedHashMap keeps insertion order, so the query keys follow the order in which
        // publicParams() added them.
        params.map { (key, value) -> value?.let { queryMap[key] = it } }
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java)
            .get("/hospital/pharmacist/pres/count", queryMap)
            .compose(HttpManager.rxUd())
            .subscribe(baseResponse)
    }
}
