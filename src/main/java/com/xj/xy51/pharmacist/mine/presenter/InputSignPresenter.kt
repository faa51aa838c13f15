/*
 * Ties InputSignContract's view to a new InputSignModel through createModel, and on detach runs
 * the base detachView first and then clears the presenter's CompositeDisposable of any
 * subscriptions it holds.
 */
package com.xj.xy51.pharmacist.mine.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.xy51.pharmacist.mine.contract.InputSignContract
import com.xj.xy51.pharmacist.mine.model.InputSignModel
import com.yleanlink.mvp.BaseMVPPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable

class InputSignPresenter : BaseMVPPresenter<InputSignContract.View, InputSignContract.Model>() {

    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): InputSignContract.Model {
        return InputSignModel()
    }

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }
}
