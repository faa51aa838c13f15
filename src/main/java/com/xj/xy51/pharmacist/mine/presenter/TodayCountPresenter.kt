/*
 * Fetches audit records for today's date through the model and hands the parsed list to the view,
 * with a loading dialog shown while the request runs. getMyTodayAuditData builds the dialog from
 * the presenter's context, formats today's date and passes it as both ends of the range. The
 * callback then registers the request's Disposable in compositeDisposable, which detachView clears
 * so a pending request is dropped once the view detaches.
 */
package com.xj.xy51.pharmacist.mine.presenter

import androidx.lifecycle.LifecycleOwner

import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.mine.bean.AuditListBean
import com.xj.xy51.pharmacist.mine.contract.TodayCountContract
import com.xj.xy51.pharmacist.mine.model.TodayCountModel
import com.yleanlink.mvp.BaseMVPPresenter
import com.yleanlink.mvp.dialog.LoadingDialog

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class TodayCountPresenter: BaseMVPPresenter<TodayCountContract.View, TodayCountContract.Model>() {

    /**
     * Holds every request started here; clear() disposes them but leaves the container usable for
     * later calls.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun createModel(): TodayCountContract.Model = TodayCountModel()

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }

    var loading: LoadingDialog? = null

    fun getMyTodayAuditData(pageSizeStr: String, pageIndexStr: String){
        // With a null context, loading keeps whatever dialog it held before (possibly null), and
        // the loading?. calls below then do nothing.
        context?.let {
            loading =  LoadingDialog(it)
        }
        // The same string is used as start and end, so the range covers one day in the device's
        // local time zone.
        val time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        model.getMyTodayAuditData(pageSizeStr, pageIndexStr, time, time,
            object : BaseResponse<AuditListBean>(AuditListBean::class.java) {
                override fun onStartNetwork(d: Disposable) {
                    compositeDisposable.add(d)
                    loading?.show("加载中")
                }

                override fun onSuccess(json: String) {
                    super.onSuccess(json)
                    loading?.close()
                }

                // Only this callback passes results to the view; the list callback just closes the
                // dialog.
                override fun onSuccess(t: AuditListBean) {
                    view.success(t.list)
                    loading?.close()
                }

                override fun onSuccess(t: MutableList<AuditListBean>) {
                    loading?.close()
                }

                // The dialog is closed before the error reaches the view, so it does not stay over
                // any message the view shows.
                override fun onFailure(message: String) {
                    loading?.close()
                    view.onFailed(message)
                }

                override fun onFinishNetwork() {
                }

            })
    }

}
