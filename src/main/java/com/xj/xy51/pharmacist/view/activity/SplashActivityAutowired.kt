/*
 * Supplies ARouter's field injection for SplashActivity, filling its loginService field from the
 * LoginService provider registered with ARouter.
 */
package com.xj.xy51.pharmacist.view.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.xj.login_export.service.LoginService

// ARouter finds this injector by its class name when SplashActivity calls inject(this)
class `SplashActivity$$ARouter$$Autowired` : ISyringe{
    private var serializationService: SerializationService? = null
    /**
     * The argument is cast to SplashActivity, so passing any other type throws ClassCastException.
     */
    override fun inject(`object`: Any?) {
        serializationService=ARouter.getInstance().navigation(SerializationService::class.java)
        (`object` as SplashActivity).loginService = ARouter.getInstance().navigation(LoginService::class.java)
    }
}
