/*
 * Retrofit endpoint that PUTs the refresh token as an already-encoded query parameter, used by
 * refreshTokenTask.
 */
package com.xj.xy51.pharmacist.task

import io.reactivex.rxjava3.core.Observable
import okhttp3.ResponseBody
import retrofit2.http.PUT
import retrofit2.http.Query

interface UrlService {
    @PUT("/system/api/pharmacist/refresh")
    fun refreshToken(@Query("refreshToken",encoded = true) refreshToken:String):Observable<ResponseBody>
}
