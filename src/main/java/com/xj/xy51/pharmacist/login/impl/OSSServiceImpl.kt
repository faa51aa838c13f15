/*
 * Uploads files to the server one at a time through a Retrofit multipart endpoint and reports each
 * reply to an OSSService callback. Every public overload ends in send, either filling in a default
 * type or wrapping a single file in a list. send chains the requests in order, parse turns each
 * reply into an OSSEntity plus the data JSON, and the observer passes results to the caller's
 * start, per-file, finish and failure functions.
 */
package com.xj.xy51.pharmacist.login.impl

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.xj.login_export.entity.OSSEntity
import com.xj.login_export.service.OSSService
import com.yleanlink.network.HttpManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import java.io.File
import java.io.IOException
import java.net.URLConnection

/**
 * 文件上传服务（ARouter 按类型 OSSService 提供）：
 * 每个文件以 multipart 上传到服务端，回复的 data 为 {key, url}。
 * Callback 收到 onSuccess(OSSEntity) 和 data 的 JSON 文本 onSuccess(String)。
 */
class OSSServiceImpl : OSSService {

    /**
     * HttpManager builds this interface on each send; dir and type are sent as plain-text parts
     * next to the file part.
     */
    interface UploadApi {
        @Multipart
        @POST("/system/oss/upload")
        fun upload(
            @Part file: MultipartBody.Part,
            @Part("dir") dir: RequestBody,
            @Part("type") type: RequestBody
        ): Observable<ResponseBody>
    }

    override fun init(context: Context?) {
    }

    override fun upload(file: File, dir: String, type: Int, callback: OSSService.Callback) {
        upload(file, dir, type.toString(), callback)
    }

    override fun upload(file: File, dir: String, type: String, callback: OSSService.Callback) {
        upload(listOf(file), dir, type, callback)
    }

    /**
     * A list given without a type is uploaded with type "0".
     */
    override fun upload(file: List<File>, dir: String, callback: OSSService.Callback) {
        upload(file, dir, "0", callback)
    }

    override fun upload(file: File, dir: String, type: Int, callback: OSSService.NewCallback) {
        upload(listOf(file), dir, type, callback)
    }

    /**
     * A NewCallback gets onSuccess once per file, then onSuccessMore once with every entity after
     * the last file.
     */
    override fun upload(file: List<File>, dir: String, type: Int, callback: OSSService.NewCallback) {
        send(file, dir, type.toString(), callback::onSubscribe, { entity, _ -> callback.onSuccess(entity) },
            callback::onSuccessMore, callback::onError)
    }

    /**
     * A Callback gets both onSuccess forms for each file and nothing at completion, because its
     * finish function is empty.
     */
    private fun upload(files: List<File>, dir: String, type: String, callback: OSSService.Callback) {
        send(files, dir, type, callback::onSubscribe, { entity, json ->
            callback.onSuccess(entity)
            callback.onSuccess(json)
        }, {}, callback::onError)
    }

    /**
     * Uploads the files one after another; each gets each reply, finish all of them.
     */
    private fun send(
        files: List<File>, dir: String, type: String,
        start: () -> Unit,
        each: (OSSEntity, String) -> Unit,
        finish: (List<OSSEntity>) -> Unit,
        fail: (String) -> Unit
    ) {
        val api = HttpManager.getInstance().instanceRetrofit(UploadApi::class.java)
        val text = "text/plain".toMediaTypeOrNull()
        val done = ArrayList<OSSEntity>()
        // concatMap starts the next request only after the previous one completes, so replies
        // arrive in file order. A failed request or parse error ends the stream, so later files
        // are not sent and finish is not called.
        Observable.fromIterable(files)
            .concatMap { file ->
                val mime = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
                // The type guessed from the file name labels the part, for example photo.jpg gives
                // image/jpeg; unknown names fall back to application/octet-stream.
                val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody(mime.toMediaTypeOrNull()))
                api.upload(part, dir.toRequestBody(text), type.toRequestBody(text))
                    .compose(HttpManager.rxUd())
            }
            .map { parse(it) }
            .subscribe(object : Observer<Pair<OSSEntity, String>> {
                override fun onSubscribe(d: Disposable) {
                    start()
                }

                override fun onNext(t: Pair<OSSEntity, String>) {
                    done.add(t.first)
                    each(t.first, t.second)
                }

                // Fires once, for the first failure; an error without a message shows 上传失败.
                override fun onError(e: Throwable) {
                    fail(e.message ?: "上传失败")
                }

                // An empty file list completes at once, so finish receives an empty list.
                override fun onComplete() {
                    finish(done)
                }
            })
    }

    /**
     * The reply's data object as an OSSEntity and as JSON text; any other code fails with the
     * server's message.
     */
    private fun parse(body: ResponseBody): Pair<OSSEntity, String> {
        // string() reads the whole body once; a null parse result or a code other than
        // HttpManager's success value throws, and the stream delivers that to fail.
        val json = JSONObject.parseObject(body.string())
        if (json == null || json.getInteger(HttpManager.getCodeName()) != HttpManager.getCodeValue()) {
            throw IOException(json?.getString(HttpManager.getMsgName()) ?: "上传失败")
        }
        val data = json.getJSONObject(HttpManager.getDataName()) ?: throw IOException("上传失败")
        // key, md5 and url come from data, and the second value re-serializes that same data
        // object for Callback.onSuccess(String).
        return Pair(OSSEntity(data.getString("key"), data.getString("md5"), data.getString("url")), data.toJSONString())
    }
}
