/*
 * Wraps MPPush SDK calls for the app: initialising with the application context, configuring and
 * clearing badges, sending the privacy-consent broadcast, and binding or unbinding the stored push
 * token to the stored imId. bind and unBind read both values from SPUtil and do nothing unless
 * both are present. They run the SDK call on a new thread and log failures instead of throwing.
 */
package com.xj.xy51.pharmacist.push

import com.alipay.mobile.framework.quinoxless.QuinoxlessPrivacyUtil
import com.mpaas.mps.adapter.api.MPPush
import com.xj.base.BaseApplication
import com.xj.base.utils.SPUtil
import com.yleanlink.utils.LogUtil

object PushMsgImpl {



    fun init() {
        MPPush.init(BaseApplication.application)
    }

    fun cleanBadge() {
        //角标对应的 Activity，数据格式：packagename.classname
        MPPush.setBadgeActivityClassName(BaseApplication.application, "com.xj.doctor.SplashActivity")
        MPPush.setBadgeAutoClearEnabled(BaseApplication.application, true)
        MPPush.clearBadges(BaseApplication.application)
    }

    fun privacyAgree() {
        QuinoxlessPrivacyUtil.sendPrivacyAgreedBroadcast(BaseApplication.application)
    }

    fun bind() {
        LogUtil.d("Push bind: " + SPUtil.pushToken + "   " + SPUtil.imId)
        // Because of these early returns, bind does nothing until both the token and the imId are
        // saved; a later call performs the binding once both exist.
        val pushToken = SPUtil.pushToken ?: return
        val imId = SPUtil.imId ?: return
        Thread {
            try {
                val pb = MPPush.bind(BaseApplication.application, imId, pushToken)
                LogUtil.d("Push bind: $pb    imID: $imId")
            } catch (e: Exception) {
                LogUtil.e("Push bind : $imId   $pushToken  $e")
            }
        }.start()
    }

    fun unBind() {
        val pushToken = SPUtil.pushToken ?: return
        val imId = SPUtil.imId ?: return
        Thread {
            try {
                val pb = MPPush.unbind(BaseApplication.application, imId, pushToken)
                LogUtil.d("Push unbind: $imId $pushToken  ${pb.success}")
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Push unbind  error   $imId  $pushToken  $e")
            }
        }.start()
    }

}
