package com.xj.xy51.pharmacist.mine.presenter

import androidx.lifecycle.LifecycleOwner
import com.xj.base.bean.BaseEntity
import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.mine.bean.CardInfoEntity
import com.xj.xy51.pharmacist.mine.contract.MyBankCardContract
import com.xj.xy51.pharmacist.mine.model.MyBankCardModel
import com.yleanlink.mvp.BaseMVPPresenter
import com.yleanlink.mvp.dialog.LoadingDialog
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class MyBankCardPresenter : BaseMVPPresenter<MyBankCardContract.View, MyBankCardContract.Model>() {

    /**
     * Holds every request's subscription so that detachView can cancel any request still running.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * A new dialog is made for each request. It stays null when there is no context, so every show
     * and close call is null-safe.
     */
    var loading: LoadingDialog? = null


    override fun createModel(): MyBankCardContract.Model {
        return MyBankCardModel()
    }

    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        // clear() disposes pending requests but keeps the container usable, so requests made after
        // a later attach are still tracked. No callback closes the dialog then, so it is closed here.
        compositeDisposable.clear()
        loading?.close()
    }


    /**
     * 获取我的银行卡信息
     */
    fun getMyBankCardData() {
        if (context != null) {
            loading = LoadingDialog(context)
        }
        model.getMyBankCardData(object : BaseResponse<CardInfoEntity>(CardInfoEntity::class.java) {
            override fun onStartNetwork(disposable: Disposable) {
                // The subscription is registered before the dialog shows, so detaching cancels the
                // request even while it is loading.
                compositeDisposable.add(disposable)
                loading?.show("加载中")
            }

            //返回错误信息
            override fun onFailure(message: String) {
                loading?.close()
                view.onFailed(message)
            }

            override fun onSuccess(json: String) {
                super.onSuccess(json)
                loading?.close()
            }

            override fun onSuccess(entity: CardInfoEntity) {
                // Only the single-entity result and failures reach the view. Raw JSON and list
                // results just close the dialog.
                view.success(entity)
                loading?.close()
            }

            override fun onSuccess(entity: MutableList<CardInfoEntity>) {
                loading?.close()
            }

            override fun onFinishNetwork() {
            }
        })
    }


    /**
     * 银行卡更换
     */
    fun putChangeBankCardData(cardInfo: CardInfoEntity) {
        if (context != null) {
            loading = LoadingDialog(context)
        }
        model.putChangeBankCardData(cardInfo,object : BaseResponse<BaseEntity>(BaseEntity::class.java) {
            override fun onStartNetwork(disposable: Disposable) {
                compositeDisposable.add(disposable)
                loading?.show("提交中")
            }

            //返回错误信息
            override fun onFailure(message: String) {
                loading?.close()
                view.onFailed(message)
            }

            override fun onSuccess(json: String) {
                super.onSuccess(json)
                loading?.close()
            }

            override fun onSuccess(entity: BaseEntity) {
                // The view hears about a single-entity success and about failures. Raw JSON and
                // list results only dismiss the dialog.
                view.changeSuccess()
                loading?.close()
            }

            override fun onSuccess(entity: MutableList<BaseEntity>) {
                loading?.close()
            }

            override fun onFinishNetwork() {
            }
        })
    }
}
