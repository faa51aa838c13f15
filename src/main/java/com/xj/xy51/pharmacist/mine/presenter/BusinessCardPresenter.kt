/*
 * Loads BusinessCardBean data for the view and turns a QR code image generated by the server into
 * a WeChat share. getCardInfoData uses a loading dialog: its model callback registers the
 * request's disposable and shows the dialog on start, then closes it on each success or failure
 * path. Only the single-bean result is forwarded. share downloads the image on an IO thread, then
 * decodes it on the main thread and hands the bitmap to WxUtil, marking progress through the
 * view's beforeNetwork and afterNetwork. Both paths add their subscriptions to
 * compositeDisposable, which detachView clears.
 */
package com.xj.xy51.pharmacist.mine.presenter

import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.PathUtils
import com.download.library.DownloadImpl
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.xj.base.BaseApplication
import com.xj.base.http.BaseResponse
import com.xj.base.utils.wx.OnWeChatShareListener
import com.xj.base.utils.wx.WxUtil
import com.xj.xy51.pharmacist.mine.bean.BusinessCardBean
import com.xj.xy51.pharmacist.mine.contract.BusinessCardContract
import com.xj.xy51.pharmacist.mine.model.BusinessCardModel
import com.yleanlink.mvp.BaseMVPPresenter
import com.yleanlink.mvp.dialog.LoadingDialog
import com.yleanlink.utils.show
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

class BusinessCardPresenter : BaseMVPPresenter<BusinessCardContract.View, BusinessCardContract.Model>() {
    /**
     * Rebuilt only when context is non-null at the time getCardInfoData is called. The ?. calls
     * skip a null dialog.
     */
    var loading: LoadingDialog? = null

    private val compositeDisposable = CompositeDisposable()
    override fun createModel(): BusinessCardContract.Model {
        return BusinessCardModel()
    }


    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }


    fun getCardInfoData() {
        if (context != null) loading = LoadingDialog(context)
        model.getCardInfoData(object :
            BaseResponse<BusinessCardBean>(BusinessCardBean::class.java) {

            override fun onSuccess(entity: BusinessCardBean) {
                view.success(entity)
                loading?.close()
            }

            override fun onSuccess(json: String) {
                super.onSuccess(json)
                loading?.close()
            }

            override fun onSuccess(entity: List<BusinessCardBean>) {
                loading?.close()
            }

            // A failure closes the dialog but reports nothing to the view, so the message is
            // dropped.
            override fun onFailure(message: String) {
                loading?.close()
            }

            override fun onFinishNetwork() {
            }

            override fun onStartNetwork(disposable: Disposable) {
                // Registered so detachView can cancel the request before it answers.
                compositeDisposable.add(disposable)

                loading?.show("加载中")
            }
        })
    }

    fun share(shareType: Int, qrType: Int) {
        // This runs before the download starts, and afterNetwork matches it only on the onComplete
        // path.
        view.beforeNetwork("正在生成图片")
        // The image is saved under the external pictures directory, named from the current
        // millisecond count plus .png, so each share writes its own file. For qrType 2 the URL is
        // SERVER_URL followed by shopstore/doctor/userGift/invite/qrcode?type=2. If the blocking
        // get() throws, Observable.create routes the throwable to onError.
        Observable.create<File> { emitter ->
            emitter.onNext(
                DownloadImpl.with(BaseApplication.application)
                    .target(
                        File(
                            PathUtils.getExternalPicturesPath(),
                            "${System.currentTimeMillis()}.png"
                        )
                    )
                    .setUniquePath(false)
                    .setForceDownload(true)
                    .setEnableIndicator(false)
                    .autoOpenIgnoreMD5()
                    .url("${BaseApplication.SERVER_URL}shopstore/doctor/userGift/invite/qrcode?type=$qrType")
                    .get()
            )
            // Exactly one File is emitted per subscription, so onNext runs once before onComplete.
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<File> {
                // An error skips onComplete, so afterNetwork is not called on this path. Only
                // onFailed reaches the view, with the throwable's message.
                override fun onError(e: Throwable) {
                    view.onFailed(e.message)
                }

                // Runs after onNext returns from WxUtil.shareImage. The outcome of the share
                // itself comes through the listener instead.
                override fun onComplete() {
                    view.afterNetwork()
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(t: File) {
                    // observeOn comes before subscribe, so the whole file read and the bitmap
                    // decode run on the main thread.
                    val bitmap = ConvertUtils.bytes2Bitmap(t.readBytes())
                    WxUtil.shareImage(
                        context,
                        bitmap, shareType, object : OnWeChatShareListener {
                            // The shareType given to share() is passed back to the view unchanged.
                            override fun onWeChatShareSuccess(resp: SendMessageToWX.Resp?) {
                                show("分享成功")
                                view.shareSuccess(shareType)
                            }

                            // Auth-denied and error results produce no toast and no view call.
                            // Only success, cancel and sent-failed show a message.
                            override fun onWeChatShareAuthDenied(resp: SendMessageToWX.Resp?) {

                            }

                            override fun onWeChatShareCancel(resp: SendMessageToWX.Resp?) {
                                show("取消分享")
                            }

                            override fun onWeChatShareError(resp: SendMessageToWX.Resp?) {
                            }

                            override fun onWeChatShareSentFailed(resp: SendMessageToWX.Resp?) {
                                show("分享失败")
                            }

                            override fun onWeChatShareStart() {
                            }
                        })
                }
            })
    }
}
