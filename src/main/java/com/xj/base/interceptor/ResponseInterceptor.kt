package com.xj.base.interceptor

import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.LoginEvent
import com.xj.base.events.GetUserInfoSucEventbus
import com.xj.base.utils.SPUtil
import com.yleanlink.utils.show
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.greenrobot.eventbus.EventBus

/**
 * 响应拦截器，判断登录是否过期应该在该拦截器中处理
 */
class ResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())

        // 兼容程序接口，当接口的body体为空时，需要正常返回一个空的{}，否则定义的返回是对象时会解析失败。
        if (response.body != null) {
            // Reading the body consumes it, which is why a new body is built below.
            val responseBodyStr = response.body?.string().orEmpty()

            // A text match or the 401 check below treats the login as expired: it clears the token
            // and posts logout events once.
            val loginNeeded = responseBodyStr.contains("需要登录")
            if (loginNeeded) {
                show("登录过期，请重新登录")
                SPUtil.setToken("")
                
                EventBus.getDefault().post(GetUserInfoSucEventbus(""))
                EventBus.getDefault().post(LoginEvent(1))
            }

            // Empty or non-JSON text becomes {}, so callers expecting an object still parse.
            val body = if (responseBodyStr.startsWith("{") || responseBodyStr.startsWith("[")) {
                responseBodyStr
            } else {
                "{}"
            }

            // An array has no "code", so it is read as an empty object here and passed on unchanged.
            val jsonObject = if (body.startsWith("[")) JSONObject() else JSONObject.parseObject(body)
            // getIntValue gives 0 when "code" is absent, so only the HTTP status applies then. A body
            // already handled by the text match above is not logged out a second time.
            if (!loginNeeded && (jsonObject.getIntValue("code") == 401 || response.code == 401)) {
                show("登录过期，请重新登录")
                SPUtil.setToken("")
                EventBus.getDefault().post(GetUserInfoSucEventbus(""))
                EventBus.getDefault().post(LoginEvent(1))
            }

            // Downstream gets the normalised text, not the original stream.
            response = response.newBuilder()
                .body(
                    body.toResponseBody()
                ).build()
        }

        return response
    }
}
