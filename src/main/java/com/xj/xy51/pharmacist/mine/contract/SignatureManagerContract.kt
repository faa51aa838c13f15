/*
 * Declares an empty Model and a View whose single success callback receives an imageUrl String.
 */
package com.xj.xy51.pharmacist.mine.contract

import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

interface SignatureManagerContract {
    interface Model : IBaseModel {

    }

    interface View : IBaseView {
        fun success(imageUrl: String)

    }
}
