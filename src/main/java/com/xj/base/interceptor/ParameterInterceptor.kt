/*
 * OkHttp interceptor that stamps every outgoing request with shared headers. Callers fill
 * process-wide collections through addParams, and intercept then copies the header pairs, the raw
 * header lines and a token header onto each request before proceeding.
 */
package com.xj.base.interceptor

import com.xj.base.utils.SPUtil
import okhttp3.Interceptor
import okhttp3.Response

class ParameterInterceptor : Interceptor {
    companion object {
        @Deprecated("项目中使用Raw进行请求，禁止添加公共参数")
        private var queryParamsMap = mutableMapOf<String, String>()

        @Deprecated("项目中使用Raw进行请求，禁止添加公共参数")
        private var paramsMap = mutableMapOf<String, String>()

        private var headerParamsMap = mutableMapOf<String, String>()
        private var headerLinesList = mutableListOf<String>()

        /**
         * Passes the live companion collections to the lambda, so its edits apply to every later
         * request.
         */
        fun addParams(params: (
            queryParamsMap: MutableMap<String, String>,
            paramsMap: MutableMap<String, String>,
            headerParamsMap: MutableMap<String, String>,
            headerLinesList: MutableList<String>
        ) -> Unit) {
            params(queryParamsMap, paramsMap, headerParamsMap, headerLinesList)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        // The builder's add appends rather than replaces, so a duplicate name keeps every value.
        request = request.newBuilder().headers(
            request.headers.newBuilder().let { header ->
                headerParamsMap.forEach {
                    header.add(it.key, it.value)
                }

                // Each entry must read "name: value", because OkHttp rejects a line without a
                // colon.
                headerLinesList.forEach {
                    header.add(it)
                }

                // 添加token
                header.add("token", SPUtil.getToken() ?: "")
                header
            }.build()
        ).build()

        return chain.proceed(request)
    }
}
