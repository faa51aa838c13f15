/*
 * Ties CancelAccountContract's view to a new CancelAccountModel through createModel, and on detach
 * runs the base detachView first and then clears the presenter's CompositeDisposable of any
 * subscriptions it holds.
 */
package com.xj.xy51.pharmacist.mine.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.xy51.pharmacist.mine.contract.CancelAccountContract
import com.xj.xy51.pharmacist.mine.model.CancelAccountModel
import com.yleanlink.mvp.BaseMVPPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable

class CancelAccountPresenter :
    BaseMVPPresenter<CancelAccountContract.View, CancelAccountContract.Model>() {

    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): CancelAccountContract.Model {
        return CancelAccountModel()
    }

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }
}
