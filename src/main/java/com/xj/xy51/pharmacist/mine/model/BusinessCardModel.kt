/*
 * Loads the business card data as a BusinessCardBean through a GET. The query carries only what
 * publicParams() puts into an otherwise empty map, and the result reaches the caller through the
 * BaseResponse that subscribes.
 */
package com.xj.xy51.pharmacist.mine.model

import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.xj.xy51.pharmacist.mine.bean.BusinessCardBean
import com.xj.xy51.pharmacist.mine.contract.BusinessCardContract
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi

class BusinessCardModel : BusinessCardContract.Model {
    override fun detachView() {
    }

    override fun getCardInfoData(baseResponse: BaseResponse<BusinessCardBean>) {
        val params = LinkedHashMap<String, Any?>().apply {
            publicParams()
        }
        // Only non-null values are sent with the request
        val queryMap = LinkedHashMap<String, Any>()
        // map is called only for its side effect of filling queryMap, and the list it returns is
        // dropped.
        params.map { (key, value) -> value?.let { queryMap[key] = it } }
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java)
            .get("/shopstore/phar/userGift/phar/card", queryMap)
            .compose(HttpManager.rxUd())
            .subscribe(baseResponse)
    }
}
