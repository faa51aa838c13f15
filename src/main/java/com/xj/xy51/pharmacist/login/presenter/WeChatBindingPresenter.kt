/*
 * Pairs the WeChat binding view with a new WeChatBindingModel. When the view detaches, it runs the
 * base detach and then clears its RxJava subscription container.
 */
package com.xj.xy51.pharmacist.login.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.xy51.pharmacist.login.contract.WeChatBindingContract
import com.xj.xy51.pharmacist.login.model.WeChatBindingModel
import com.yleanlink.mvp.BaseMVPPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable

class WeChatBindingPresenter :
    BaseMVPPresenter<WeChatBindingContract.View, WeChatBindingContract.Model>() {

    //存储RxJava的订阅关系，避免内存泄漏
    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): WeChatBindingContract.Model = WeChatBindingModel()

    /**
     * clear() disposes the held subscriptions but keeps the container open for later additions.
     */
    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        // 在这里释放资源，比如取消订阅等
        compositeDisposable.clear()
    }

}
