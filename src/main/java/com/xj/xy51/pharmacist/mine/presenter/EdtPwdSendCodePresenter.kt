/*
 * Ties EdtPwdSendCodeContract's view to a new EdtPwdSendCodeModel through createModel, and on
 * detach runs the base detachView first and then clears the presenter's CompositeDisposable of any
 * subscriptions it holds.
 */
package com.xj.xy51.pharmacist.mine.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.xy51.pharmacist.mine.contract.EdtPwdSendCodeContract
import com.xj.xy51.pharmacist.mine.model.EdtPwdSendCodeModel
import com.yleanlink.mvp.BaseMVPPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable

class EdtPwdSendCodePresenter :
    BaseMVPPresenter<EdtPwdSendCodeContract.View, EdtPwdSendCodeContract.Model>() {

    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): EdtPwdSendCodeContract.Model {
        return EdtPwdSendCodeModel()
    }

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }

}
