// Stand-in for the com.yleanlink network library, which no registry serves: the generic requests
// that the app sends to its server.
package com.yleanlink.network.api

import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

@JvmSuppressWildcards
interface RequestApi {

    /** GET [url] with [map] as its query parameters (callers leave out null values). */
    @GET
    fun get(@Url url: String, @QueryMap map: Map<String, Any?>): Observable<ResponseBody>

    /** POST [body] (JSON or form fields) to [url]. */
    @POST
    fun post(@Url url: String, @Body body: RequestBody): Observable<ResponseBody>
}
