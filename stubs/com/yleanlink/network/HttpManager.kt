// Stand-in for the com.yleanlink network library, which no registry serves: Retrofit (RxJava3
// call adapter) on OkHttp with the app's ParameterInterceptor and ResponseInterceptor, at
// BaseApplication.SERVER_URL; the field names and success code of the server's replies; and the
// io/main-thread scheduling of requests.
package com.yleanlink.network

import com.xj.base.BaseApplication
import com.xj.base.interceptor.ParameterInterceptor
import com.xj.base.interceptor.ResponseInterceptor
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import java.util.concurrent.TimeUnit

object HttpManager {

    /** The reply's field holding the result code. */
    const val codeName = "code"

    /** The reply's field holding the message. */
    const val msgName = "message"

    /** The reply's field holding the data. */
    const val dataName = "data"

    /** The result code of a successful reply. */
    const val codeValue = 200

    @JvmField
    val instance: HttpManager = this

    fun getInstance(): HttpManager = this

    fun getCodeName(): String = codeName

    fun getMsgName(): String = msgName

    fun getDataName(): String = dataName

    fun getCodeValue(): Int = codeValue

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(ParameterInterceptor())
            .addInterceptor(ResponseInterceptor())
            .build()
    }

    private var retrofit: Retrofit? = null

    /** Retrofit for the current BaseApplication.SERVER_URL (built again when that changes). */
    @Synchronized
    private fun retrofit(): Retrofit {
        val baseUrl = BaseApplication.SERVER_URL
        val current = retrofit
        if (current != null && current.baseUrl().toString() == baseUrl) return current
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .also { retrofit = it }
    }

    /** An implementation of the Retrofit interface [service]. */
    fun <T> instanceRetrofit(service: Class<T>): T = retrofit().create(service)

    /** Runs the request on the io scheduler and delivers its result on the main thread. */
    @JvmStatic
    fun <T : Any> rxUd(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
