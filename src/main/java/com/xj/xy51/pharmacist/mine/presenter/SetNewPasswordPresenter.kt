/*
 * Connects SetNewPasswordContract's view to a SetNewPasswordModel built in createModel. On detach,
 * the base class detaches first, and then the private CompositeDisposable is cleared so every
 * subscription it holds is disposed. The container can still accept subscriptions added later.
 */
package com.xj.xy51.pharmacist.mine.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.xy51.pharmacist.mine.contract.SetNewPasswordContract
import com.xj.xy51.pharmacist.mine.model.SetNewPasswordModel
import com.yleanlink.mvp.BaseMVPPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable

class SetNewPasswordPresenter :
    BaseMVPPresenter<SetNewPasswordContract.View, SetNewPasswordContract.Model>() {
    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): SetNewPasswordContract.Model {
        return SetNewPasswordModel()
    }

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }
}
