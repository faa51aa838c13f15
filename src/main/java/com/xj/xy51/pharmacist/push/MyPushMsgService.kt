/*
 * Handles push-SDK callbacks. A new token is saved to SPUtil and then PushMsgImpl.bind is called.
 * Each incoming message posts a MsgCount event on the default EventBus before the base handling
 * runs.
 */
package com.xj.xy51.pharmacist.push

import com.alipay.pushsdk.content.MPPushMsgServiceAdapter
import com.alipay.pushsdk.data.MPPushMsg
import com.xj.base.events.MsgCount
import com.xj.base.utils.SPUtil
import com.yleanlink.utils.LogUtil
import org.greenrobot.eventbus.EventBus

class MyPushMsgService : MPPushMsgServiceAdapter() {

    override fun onTokenReceive(token: String?) {
        super.onTokenReceive(token)
        SPUtil.pushToken = token
        LogUtil.d("Push onTokenReceive  pushToken: $token")
        PushMsgImpl.bind()
    }

    override fun onMessageReceive(msg: MPPushMsg?): Boolean {
        LogUtil.d(msg.toString())
        EventBus.getDefault().post(MsgCount())
        return super.onMessageReceive(msg)
    }
}
