/*
 * Pairs an empty Model extending IBaseModel with an empty View extending IBaseView.
 */
package com.xj.xy51.pharmacist.mine.contract

import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

interface SetNewPasswordContract  {

    interface Model : IBaseModel {

    }
    interface View : IBaseView {

    }
}
