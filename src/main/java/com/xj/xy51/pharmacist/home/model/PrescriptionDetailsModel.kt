/*
 * Issues the prescription detail screen's network calls, each a GET through the shared Retrofit
 * API with HttpManager's rxUd transformer, whose result is delivered to the caller's BaseResponse.
 * Detail, sign and hasSign put the id into the path and send an empty query map, while PresCheck
 * sends id, reason and status as query parameters after publicParams runs on them.
 */
package com.xj.xy51.pharmacist.home.model

import com.xj.base.bean.CommonBean
import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.xj.xy51.pharmacist.home.bean.PrescDetailsBean
import com.xj.xy51.pharmacist.home.contract.PrescriptionDetailsContract
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import com.yleanlink.network.utils.RetrofitUtils

class PrescriptionDetailsModel : PrescriptionDetailsContract.Model {
    override fun detachView() {
    }

    /**
     * The id is placed into the path, and unlike PresCheck no publicParams are added to this
     * request.
     */
    override fun GetPresDetail(id: String, baseResponse: BaseResponse<PrescDetailsBean>) {
        RetrofitUtils.getInstance()
        HttpManager.getInstance()
            .instanceRetrofit(RequestApi::class.java)
            .get(
                "/hospital/pharmacist/pres/info/$id",
                LinkedHashMap<String, Any>()
            )
            .compose(HttpManager.rxUd())
            .subscribe(baseResponse)
    }

    /**
     * Submits the check result for prescription id; id, reason and status are sent as query
     * parameters together with whatever publicParams puts into the map.
     */
    override fun PresCheck(
        id: String,
        reason: String,
        status: String,
        baseResponse: BaseResponse<CommonBean>
    ) {
        RetrofitUtils.getInstance()
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["id"] = id
        params["reason"] = reason
        params["status"] = status
        params.publicParams()
        // only entries with a value are sent as query parameters
        val query: MutableMap<String, Any> = LinkedHashMap()
        for ((key, value) in params) {
            if (value != null) query[key] = value
        }
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java)
            .get(
                "/hospital/pharmacist/pres/check",
                query
            )
            .compose(HttpManager.rxUd())
            .subscribe(baseResponse)
    }

    /**
     * Starts signing for prescription prId on the extSign path; the server's reply arrives as a
     * CommonBean.
     */
    override fun sign(prId: String, baseResponse: BaseResponse<CommonBean>) {
        RetrofitUtils.getInstance()
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java)
            .get(
                "/hospital/fdd/auth/extSign/$prId",
                LinkedHashMap<String, Any>()
            )
            .compose(HttpManager.rxUd())
            .subscribe(baseResponse)

    }

    /**
     * Queries the hasSign path for prId, with the same empty query and callback type as sign.
     */
    override fun hasSign(prId: String, baseResponse: BaseResponse<CommonBean>) {
        RetrofitUtils.getInstance()
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java)
            .get(
                "/hospital/fdd/auth/hasSign/$prId",
                LinkedHashMap<String, Any>()
            )
            .compose(HttpManager.rxUd())
            .subscribe(baseResponse)

    }
}
