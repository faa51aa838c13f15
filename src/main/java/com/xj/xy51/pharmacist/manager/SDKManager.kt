/*
 * Starts third-party SDKs in one place; init currently only calls PushMsgImpl.init.
 */
package com.xj.xy51.pharmacist.manager

import android.app.Application
import com.xj.xy51.pharmacist.push.PushMsgImpl

/**
 * 第三方SDK初始化，在用户同意隐私协议、进入首页后调用
 */
object SDKManager {

    fun init(app: Application) {
        // 推送
        PushMsgImpl.init()
    }
}
