/*
 * Pairs the password-edit view with a new EditPasswordModel. When the view detaches, it runs the
 * base detach and then clears its RxJava subscription container.
 */
package com.xj.xy51.pharmacist.login.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.xy51.pharmacist.login.contract.EditPasswordContract
import com.xj.xy51.pharmacist.login.model.EditPasswordModel
import com.yleanlink.mvp.BaseMVPPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable

class EditPasswordPresenter :
    BaseMVPPresenter<EditPasswordContract.View, EditPasswordContract.Model>() {

    //存储RxJava的订阅关系，避免内存泄漏
    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): EditPasswordContract.Model = EditPasswordModel()

    /**
     * clear() disposes the held subscriptions but leaves the container usable, so later requests
     * can still be added.
     */
    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        // 在这里释放资源，比如取消订阅等
        compositeDisposable.clear()
    }

}
