/*
 * Connects the message-details view to a new MsgDetailsModel through the shared MVP presenter
 * base. It also keeps a disposable container that is cleared when the view detaches, so its work
 * ends with the view.
 */
package com.xj.xy51.pharmacist.message.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.xy51.pharmacist.message.contract.MsgDetailsContract
import com.xj.xy51.pharmacist.message.model.MsgDetailsModel
import com.yleanlink.mvp.BaseMVPPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * 消息详情
 *
 *
 * 可在此类中编写一些网络请求完成后的逻辑代码，如数据的拿取
 */
class MsgDetailsPresenter : BaseMVPPresenter<MsgDetailsContract.View, MsgDetailsContract.Model>() {
    /**
     * Holds subscriptions tied to this presenter. clear() disposes them and the container stays
     * usable.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    override fun createModel(): MsgDetailsContract.Model? {
        return MsgDetailsModel()
    }

    /**
     * 与架构的view断开连接 跟着view一起走，view结束，那么这些网络请求也结束掉
     *
     */
    override fun detachView(owner: LifecycleOwner) {
        // The base detach runs first, and then the contained disposables are disposed.
        super.detachView(owner)
        compositeDisposable.clear()
    }
}
