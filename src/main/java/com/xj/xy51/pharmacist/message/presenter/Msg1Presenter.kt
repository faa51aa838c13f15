/*
 * Connects Msg1Contract's view to a fresh Msg1Model through the shared MVP presenter base. It also
 * ties a disposable container to the view's lifecycle so that it is cleared when the view
 * detaches.
 */
package com.xj.xy51.pharmacist.message.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.xy51.pharmacist.message.contract.Msg1Contract
import com.xj.xy51.pharmacist.message.model.Msg1Model
import com.yleanlink.mvp.BaseMVPPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * 消息Presenter层
 *
 *
 * 可在此类中编写一些网络请求完成后的逻辑代码，如数据的拿取
 */
@Deprecated("此类没用到")
class Msg1Presenter : BaseMVPPresenter<Msg1Contract.View, Msg1Contract.Model>() {
    /**
     * Collects request subscriptions for this presenter. clear() disposes them and leaves the
     * container reusable.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    override fun createModel(): Msg1Contract.Model? {
        return Msg1Model()
    }

    /**
     * 与架构的view断开连接 跟着view一起走，view结束，那么这些网络请求也结束掉
     *
     */
    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        // Runs after the base detach, so the view link is dropped before the contained disposables
        // are disposed.
        compositeDisposable.clear()
    }
}
