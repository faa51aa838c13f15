/*
 * Pairs NoticeSetContract's view with a new NoticeSetModel from createModel. detachView runs the
 * base detach first, then clears the presenter's CompositeDisposable, which disposes any
 * subscriptions it holds and leaves it open for new ones.
 */
package com.xj.xy51.pharmacist.mine.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.xy51.pharmacist.mine.contract.NoticeSetContract
import com.xj.xy51.pharmacist.mine.model.NoticeSetModel
import com.yleanlink.mvp.BaseMVPPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable

class NoticeSetPresenter : BaseMVPPresenter<NoticeSetContract.View, NoticeSetContract.Model>() {
    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): NoticeSetContract.Model {
        return NoticeSetModel()
    }

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }
}
