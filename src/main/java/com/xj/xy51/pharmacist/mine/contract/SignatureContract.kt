/*
 * Declares an empty Model and a View whose only callback, success, takes no arguments.
 */
package com.xj.xy51.pharmacist.mine.contract

import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

interface SignatureContract {
    interface Model : IBaseModel {

    }

    interface View : IBaseView {
        fun success()

    }
}
