/*
 * Fills AllCountFragment's iHomeService with the IHomeService that ARouter returns for that
 * interface. inject casts its target to AllCountFragment, so passing any other object throws
 * ClassCastException.
 */
package com.xj.xy51.pharmacist.mine.view.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.xj.home_export.service.IHomeService

class `AllCountFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as AllCountFragment
        substitute.iHomeService = ARouter.getInstance().navigation(IHomeService::class.java)
    }
}
