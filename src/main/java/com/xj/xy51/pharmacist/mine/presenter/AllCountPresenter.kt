/*
 * Fetches a paged list of AuditListBean data between two times and passes that list to the view,
 * with a loading dialog shown while the request runs. getMyAllCountData hands its four string
 * arguments to the model together with a callback. When the request starts, the callback adds the
 * request's disposable to compositeDisposable and shows the dialog. Each success and failure
 * override closes the dialog again, and detachView clears the pending request.
 */
package com.xj.xy51.pharmacist.mine.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.mine.bean.AuditListBean
import com.xj.xy51.pharmacist.mine.contract.AllCountContract
import com.xj.xy51.pharmacist.mine.model.AllCountModel
import com.yleanlink.mvp.BaseMVPPresenter
import com.yleanlink.mvp.dialog.LoadingDialog
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class AllCountPresenter : BaseMVPPresenter<AllCountContract.View, AllCountContract.Model>() {

    /**
     * A new dialog is built on each call only while context is non-null. Otherwise the old value,
     * possibly null, stays, and the ?. calls then act on that old dialog or do nothing.
     */
    var loading: LoadingDialog? = null

    private val compositeDisposable = CompositeDisposable()

    override fun createModel(): AllCountContract.Model {
        return AllCountModel()
    }

    fun getMyAllCountData(pageSizeStr: String, pageIndexStr: String, startTimeStr: String, endTimeStr: String) {
        if (context != null) loading = LoadingDialog(context)
        model.getMyAllCountData(pageSizeStr, pageIndexStr, startTimeStr, endTimeStr, object :
            BaseResponse<AuditListBean>(AuditListBean::class.java) {
            override fun onFailure(message: String) {
                loading?.close()
                // Failures close the dialog first and then pass the message text to the view's
                // onFailed.
                view.onFailed(message)
            }

            override fun onStartNetwork(disposable: Disposable) {
                compositeDisposable.add(disposable)
                loading?.show("加载中")
            }

            override fun onFinishNetwork() {
            }

            override fun onSuccess(entity: List<AuditListBean>) {
                loading?.close()
            }

            override fun onSuccess(json: String) {
                super.onSuccess(json)
                loading?.close()
            }

            override fun onSuccess(entity: AuditListBean) {
                // Only this single-bean overload forwards data to the view. The list overload just
                // closes the dialog.
                view.success(entity.list)
                loading?.close()
            }
        })
    }


    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }
}
