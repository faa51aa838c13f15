/*
 * Presenter for the main screen that creates a MainModel as its model and clears every collected
 * subscription after the base detach, so none outlive the view.
 */
package com.xj.xy51.pharmacist.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.xy51.pharmacist.contract.MainContract
import com.xj.xy51.pharmacist.model.MainModel
import com.yleanlink.mvp.BaseMVPPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable

class MainPresenter : BaseMVPPresenter<MainContract.View, MainContract.Model>() {

    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): MainContract.Model {
        return MainModel()
    }




    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }
}
