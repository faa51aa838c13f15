/*
 * Reads and writes the pharmacist's bank card through two independent calls, neither of which
 * needs the other first. getMyBankCardData sends a GET carrying only the non-null publicParams()
 * entries. putChangeBankCardData posts the card as a JSON body through RetrofitUtils. Both report
 * to the caller's BaseResponse.
 */
package com.xj.xy51.pharmacist.mine.model

import com.xj.base.bean.BaseEntity
import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.xj.xy51.pharmacist.mine.bean.CardInfoEntity
import com.xj.xy51.pharmacist.mine.contract.MyBankCardContract
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import com.yleanlink.network.utils.RetrofitUtils
import com.yleanlink.utils.dataToMap

class MyBankCardModel : MyBankCardContract.Model {
    override fun detachView() {
    }

    override fun getMyBankCardData(baseResponse: BaseResponse<CardInfoEntity>) {
        val params = LinkedHashMap<String, Any?>().apply {
            publicParams()
        }
        // Only non-null values are sent with the request
        val queryMap = LinkedHashMap<String, Any>()
        params.map { (key, value) -> value?.let { queryMap[key] = it } }
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java)
            .get("/user/pharmacist/bank/card/info", queryMap)
            .compose(HttpManager.rxUd())
            .subscribe(baseResponse)
    }

    override fun putChangeBankCardData(cardInfo: CardInfoEntity, baseResponse: BaseResponse<BaseEntity>) {
        // The body holds the card's fields from dataToMap(), followed by publicParams(), so when
        // both set the same key the value put later wins.
        RetrofitUtils.getInstance().post("/user/pharmacist/bank/card/addOrUpdate", baseResponse, isJson = true) {
            putAll(cardInfo.dataToMap())
            publicParams()
        }
    }
}
