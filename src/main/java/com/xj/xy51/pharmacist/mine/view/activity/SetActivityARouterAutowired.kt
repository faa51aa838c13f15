/*
 * Fills SetActivity's autowired ossService by looking up the OSSService provider through ARouter
 * when inject is called.
 */
package com.xj.xy51.pharmacist.mine.view.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.xj.login_export.service.OSSService

class `SetActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  
  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // The cast throws ClassCastException if target is not a SetActivity.
    val substitute = target as SetActivity
    substitute.ossService = ARouter.getInstance().navigation(OSSService::class.java)
  }
}
