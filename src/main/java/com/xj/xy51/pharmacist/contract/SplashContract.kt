/*
 * Pairs the splash screen's Model and View; the presenter hands the banner image list to the View
 * through SplashImg.
 */
package com.xj.xy51.pharmacist.contract

import com.xj.xy51.pharmacist.entity.SplashEntity
import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

/**
 * 启动页
 */
interface SplashContract {

    interface Model : IBaseModel {

    }

    interface View : IBaseView {
        /**
         * 启动页图片，列表为空时不展示
         */
        fun SplashImg(entity: MutableList<SplashEntity>)
    }
}
