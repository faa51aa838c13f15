/*
 * Builds a SetModel for SetContract's view in createModel. detachView calls the base detach and
 * then clears the CompositeDisposable, disposing whatever it holds without closing the container.
 */
package com.xj.xy51.pharmacist.mine.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.xy51.pharmacist.mine.contract.SetContract
import com.xj.xy51.pharmacist.mine.model.SetModel
import com.yleanlink.mvp.BaseMVPPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable

class SetPresenter : BaseMVPPresenter<SetContract.View, SetContract.Model>() {
    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): SetContract.Model {
        return SetModel()
    }

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }
}
