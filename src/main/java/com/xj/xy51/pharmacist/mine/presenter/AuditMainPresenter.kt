/*
 * Ties AuditMainContract's view to a new AuditMainModel through createModel, and on detach runs
 * the base detachView first and then clears the presenter's CompositeDisposable of any
 * subscriptions it holds.
 */
package com.xj.xy51.pharmacist.mine.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.xy51.pharmacist.mine.contract.AuditMainContract
import com.xj.xy51.pharmacist.mine.model.AuditMainModel
import com.yleanlink.mvp.BaseMVPPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable

class AuditMainPresenter : BaseMVPPresenter<AuditMainContract.View, AuditMainContract.Model>() {

    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): AuditMainContract.Model {
        return AuditMainModel()
    }

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }
}
