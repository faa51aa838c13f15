/*
 * Binds the HomeContract view to a HomeModel from createModel and clears a CompositeDisposable on
 * detach, after the base class detaches. No request is started in this class.
 */
package com.xj.xy51.pharmacist.home.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.xy51.pharmacist.home.contract.HomeContract
import com.xj.xy51.pharmacist.home.model.HomeModel
import com.yleanlink.mvp.BaseMVPPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable

class HomePresenter : BaseMVPPresenter<HomeContract.View, HomeContract.Model>(){
    private val compositeDisposable = CompositeDisposable()
    override fun createModel(): HomeContract.Model {
        return HomeModel()
    }

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }

}
