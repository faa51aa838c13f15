/*
 * Ties AboutUsContract's view to a new AboutUsModel through createModel, and on detach runs the
 * base detachView first and then clears the presenter's CompositeDisposable of any subscriptions
 * it holds.
 */
package com.xj.xy51.pharmacist.mine.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.xy51.pharmacist.mine.contract.AboutUsContract
import com.xj.xy51.pharmacist.mine.model.AboutUsModel
import com.yleanlink.mvp.BaseMVPPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable

class AboutUsPresenter : BaseMVPPresenter<AboutUsContract.View, AboutUsContract.Model>() {

    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): AboutUsContract.Model {
        return AboutUsModel()
    }

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }
}
