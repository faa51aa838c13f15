/*
 * Ties EdtNickContract's view to a new EdtNickModel through createModel, and on detach runs the
 * base detachView first and then clears the presenter's CompositeDisposable of any subscriptions
 * it holds.
 */
package com.xj.xy51.pharmacist.mine.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.xy51.pharmacist.mine.contract.EdtNickContract
import com.xj.xy51.pharmacist.mine.model.EdtNickModel
import com.yleanlink.mvp.BaseMVPPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable

class EdtNickPresenter : BaseMVPPresenter<EdtNickContract.View, EdtNickContract.Model>() {

    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): EdtNickContract.Model {
        return EdtNickModel()
    }

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }
}
