// Stand-in for the com.yleanlink mvp library, which no registry serves: the presenter of a screen
// that has no presenter work, with a model that holds nothing.
package com.yleanlink.mvp

import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

class NullObjectPresenter : BaseMVPPresenter<IBaseView, IBaseModel>() {
    override fun createModel(): IBaseModel = object : IBaseModel {
        override fun detachView() {}
    }
}
