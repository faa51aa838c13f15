/*
 * Home screen MVP model and view types, with no members of their own.
 */
package com.xj.xy51.pharmacist.home.contract

import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

interface HomeContract {

    interface Model : IBaseModel {

    }

    interface View : IBaseView
}
