/*
 * Asks the server to send an SMS verification code to a phone number and reports the outcome
 * through the listener given to the constructor. SendSms checks the phone locally and builds a
 * plain RxJava Observer. That observer reads the raw body and compares its status code with
 * HttpManager's success value. SendSms then issues a GET through the RequestApi service. No
 * loading dialog is shown, and the listener is a non-null constructor value.
 */
package com.xj.base.presenter

import android.content.Context
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.xj.base.R
import com.yleanlink.network.HttpManager
import com.yleanlink.network.api.RequestApi
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.ResponseBody

class SendSmsPresenter(
    private var sendSmsListener: OnSendSmsListener, private val context: Context
) {
    /**
     * 发送短信验证码
     * @param phone 手机号
     * @param sourceType 来源
     * @param smsType 短信类型
     */
    fun SendSms(
        phone: String,
        sourceType: String,
        smsType: String
    ) {
        // An empty phone only shows a toast; the listener hears nothing and no request is made.
        if (phone.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.login_hint_phone), Toast.LENGTH_SHORT).show()
            return
        }

        val observer: Observer<ResponseBody> = object:Observer<ResponseBody>{
            // The Disposable is not kept, so an in-flight request cannot be cancelled from here.
            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                sendSmsListener.OnSendSmsFailed(e.message ?: "未知错误")
            }

            override fun onComplete() {

            }

            override fun onNext(t: ResponseBody) {
                // Text that fastjson parses to null is reported as "未知错误".
                val json = t.string()
                val jsonObject = JSONObject.parseObject(json)
                if (jsonObject == null) {
                    sendSmsListener.OnSendSmsFailed("未知错误")
                } else {
                    val code = jsonObject.getInteger(HttpManager.getCodeName())
                    val msg = jsonObject.getString(HttpManager.getMsgName())

                    val codeValue: Int = HttpManager.getCodeValue()
                    // A missing code counts as failure; the server message is passed on, or ""
                    // when the message field is absent.
                    if (code == null || code!= codeValue) {
                        msg.also { err ->
                            sendSmsListener.OnSendSmsFailed(
                                err ?: ""
                            )
                        }
                    } else {
                        sendSmsListener.OnSendSmsSuc()
                    }
                }
            }

        }
        val bodys = mapOf(
            "phone" to phone,
            "sourceType" to sourceType,
            "smsType" to smsType
            )
        val body: MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        // All three values are non-null Strings, so this copy keeps every entry.
        bodys.apply {
            forEach { key, any ->
                any?.apply {
                    body.put(key, any)
                }
            }
        }
        // The phone goes into the URL path and also, with sourceType and smsType, into the map
        // passed with the request.
        HttpManager.getInstance().instanceRetrofit(RequestApi::class.java)
            .get("/system/m/sms/code/$phone",body)
            .compose(HttpManager.rxUd())
            .subscribe(observer)
    }

    interface OnSendSmsListener {
        /**
         * 验证码获取成功
         */
        fun OnSendSmsSuc()

        /**
         * 验证码获取失败
         */
        fun OnSendSmsFailed(result: String)
    }
}
