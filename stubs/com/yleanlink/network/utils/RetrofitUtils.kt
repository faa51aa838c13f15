// Stand-in for the com.yleanlink network library, which no registry serves: POST requests whose
// body is filled by the caller's block and sent as JSON or as form fields, answered to the
// caller's observer on the main thread.
package com.yleanlink.network.utils

import com.alibaba.fastjson.JSON
import com.xj.base.http.BaseResponse
import com.xj.base.utils.SPUtil
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import io.reactivex.rxjava3.core.Observer
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

object RetrofitUtils {

    @JvmField
    val instance: RetrofitUtils = this

    fun getInstance(): RetrofitUtils = this

    /**
     * POSTs to [url] the parameters that [params] puts into the map; entries whose value is null
     * are left out.
     * @param isToken also carry the stored login token in the body, as `token`
     * @param isJson send the parameters as one JSON object, else as form fields
     */
    fun <T> post(
        url: String,
        observer: BaseResponse<T>,
        isToken: Boolean = true,
        isJson: Boolean = true,
        params: MutableMap<String, Any?>.() -> Unit
    ) {
        val plain: Observer<ResponseBody> = observer
        post(url, plain, isToken, isJson, params)
    }

    /** As the other post, for an observer that reads the reply itself. */
    fun post(
        url: String,
        observer: Observer<ResponseBody>,
        isToken: Boolean = true,
        isJson: Boolean = true,
        params: MutableMap<String, Any?>.() -> Unit
    ) {
        val map = LinkedHashMap<String, Any?>()
        map.params()
        if (isToken && map["token"] == null) {
            val token = SPUtil.getToken()
            if (!token.isNullOrEmpty()) map["token"] = token
        }
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java)
            .post(url, body(map, isJson))
            .compose(HttpManager.rxUd())
            .subscribe(observer)
    }

    private fun body(map: Map<String, Any?>, isJson: Boolean): RequestBody {
        val values = map.filterValues { it != null }
        if (isJson) {
            return JSON.toJSONString(values).toRequestBody("application/json; charset=utf-8".toMediaType())
        }
        val form = FormBody.Builder()
        values.forEach { (key, value) -> form.add(key, value.toString()) }
        return form.build()
    }
}
