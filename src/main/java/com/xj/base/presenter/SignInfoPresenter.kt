/*
 * Fetches the pharmacist's signature info with a GET request and reports whether a signature
 * exists, plus its URL, to a GetFace callback. Call setFace1 first, because only a Face that also
 * implements GetFace receives results. With no GetFace set, both outcomes are dropped. The
 * LoadingDialog made in the constructor is shown when the request starts and closed in each
 * success and failure overload.
 */
package com.xj.base.presenter

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.BaseEntity
import com.xj.base.bean.SignInfoBean
import com.xj.base.http.BaseResponse
import com.xj.base.utils.publicParams
import com.yleanlink.mvp.dialog.LoadingDialog
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import com.yleanlink.network.utils.RetrofitUtils
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.ResponseBody

/**
 * 获取药师签名接口
 */
class SignInfoPresenter(context: Context) {

    private var face: Face? = null
    private var getFace: GetFace? = null

    fun setFace1(face: Face?) {
        this.face = face
        // Passing a plain Face, or null, leaves any earlier getFace in place; only the face field
        // is replaced.
        if (face is GetFace) {
            getFace = face
        }
    }

    var loading: LoadingDialog? = null

    init {
        loading = LoadingDialog(context)
    }

    /**
     * 使用RX请求,定义返回值
     */
    private val observer: Observer<ResponseBody>
        get() = object : BaseResponse<SignInfoBean>(SignInfoBean::class.java) {
            override fun onStartNetwork(disposable: Disposable) {
                loading?.show("加载中...")
            }

            override fun onFinishNetwork() {}

            // This typed overload and the list overload only close the dialog; only the JSON
            // overload and onFailure reach getFace.
            override fun onSuccess(entity: SignInfoBean) {
                loading?.close()
            }

            override fun onSuccess(json: String) {
                super.onSuccess(json)
                loading?.close()
                // The body is read as BaseEntity, not SignInfoBean. isSign is true only when data
                // is non-null and non-empty; signUrl is data, or "" without it. A non-200 code
                // triggers no callback.
                val baseEntity = JSONObject.parseObject(json, BaseEntity::class.java)
                if (baseEntity.code == HttpManager.codeValue) {
                    getFace?.getSignInfoSuc(baseEntity.data?.isNotEmpty()==true, baseEntity.data ?: "")
                }
            }

            override fun onSuccess(entity: MutableList<SignInfoBean>) {
                loading?.close()
            }

            override fun onFailure(message: String) {
                loading?.close()
                getFace?.getSignInfoFailed(message)
            }
        }

    fun getSignInfo() {
        RetrofitUtils.getInstance()
        // The parameters start from publicParams alone; no request-specific keys are added.
        val bodys: MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        publicParams(bodys)
        val body: MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        // 过滤掉值为空的参数
        bodys.apply {
            forEach { key, any ->
                any?.apply {
                    body.put(key, any)
                }
            }
        }
        // The filtered map is sent with the GET, so a null value from publicParams never reaches
        // the request.
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java)
            .get("/hospital/phar/autograph/newInfo",body)
            .compose(HttpManager.rxUd())
            .subscribe(observer)

    }

    /**
     * 接口回调
     */
    interface Face {
    }

    /**
     * GetFace extends the empty Face type, so setFace1 accepts either one but keeps only a GetFace
     * for results.
     */
    interface GetFace : Face{
        /**
         * 获取签名信息成功
         * @param isSign 是否已签名
         * @param signUrl 签名图片地址
         */
        fun getSignInfoSuc(isSign:Boolean, signUrl:String)
        fun getSignInfoFailed(result: String)
    }

}
