/*
 * Groups the main screen's MVP interfaces so its presenter and view share one contract.
 */
package com.xj.xy51.pharmacist.contract

import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

/**
 * 首页框架，Model 与 View 只有基础接口的成员
 */
interface MainContract {

    interface Model : IBaseModel {

    }

    interface View : IBaseView {

    }
}
