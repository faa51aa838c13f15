/*
 * Drives the prescription detail screen: it loads the details, submits a check with a reason and
 * status, sends a signature, and asks whether the signature part should be shown. Each call hands
 * the model a BaseResponse whose onStartNetwork puts the Disposable into the shared
 * compositeDisposable before telling the view to show progress. detachView clears that container.
 * Results reach the view through per-call methods such as success, presCheckSuccess, signSuccess
 * and hasSignSuccess, and most failures go to onFailed.
 */
package com.xj.xy51.pharmacist.home.presenter

import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.xj.base.bean.CommonBean
import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.home.bean.PrescDetailsBean
import com.xj.xy51.pharmacist.home.contract.PrescriptionDetailsContract
import com.xj.xy51.pharmacist.home.model.PrescriptionDetailsModel
import com.yleanlink.mvp.BaseMVPPresenter
import com.yleanlink.network.HttpManager
import com.yleanlink.utils.show
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.ResponseBody

class PrescriptionDetailsPresenter : BaseMVPPresenter<PrescriptionDetailsContract.View, PrescriptionDetailsContract.Model>(){
    private val compositeDisposable = CompositeDisposable()
    override fun createModel(): PrescriptionDetailsContract.Model {
        return PrescriptionDetailsModel()
    }
    override fun detachView(owner: LifecycleOwner) {
        super.detachView(owner)
        compositeDisposable.clear()
    }
    fun getPresDetails(id:String){
        model.GetPresDetail(id,object : BaseResponse<PrescDetailsBean>(PrescDetailsBean::class.java){

            override fun onStartNetwork(disposable: Disposable) {
                compositeDisposable.add(disposable)
                view.beforeNetwork("加载中...")
            }

            override fun onFinishNetwork() {
                view.afterNetwork()
            }

            override fun onSuccess(entity: PrescDetailsBean) {
                view.success(entity)
            }

            override fun onFailure(message: String) {
                view.onFailed(message)
            }

            // This callback neither calls super nor reports anything. Within this method, the view
            // learns of the result only through the typed onSuccess or onFailure.
            override fun onSuccess(json: String) {

            }

            override fun onSuccess(entity: MutableList<PrescDetailsBean>) {

            }


        })
    }
    /**
     * The id, reason and status strings are passed to the model unchanged.
     */
    fun PresCheck(id:String,reason:String,status:String){
        model.PresCheck(id,reason,status,object : BaseResponse<CommonBean>(CommonBean::class.java){
            override fun onFailure(message: String) {
                view.onFailed(message)
            }

            override fun onFinishNetwork() {
                view.afterNetwork()
            }

            override fun onStartNetwork(disposable: Disposable) {
                compositeDisposable.add(disposable)
                view.beforeNetwork("加载中...")
            }

            override fun onSuccess(entity: CommonBean) {
                // The typed callback reports an empty string, while the raw-JSON callback below
                // passes the whole body of a success. The view may therefore see either form.
                view.presCheckSuccess("")
            }
            override fun onSuccess(json: String) {
                super.onSuccess(json)
                // A refused check reaches the view through onFailure alone.
                if (JSONObject.parseObject(json, CommonBean::class.java).code == HttpManager.codeValue) view.presCheckSuccess(json)
            }

            override fun onSuccess(entity: MutableList<CommonBean>) {

            }
        })
    }
    //发送签名
    fun sign(prId:String){
        // Only the raw-JSON callback reports an outcome. The typed callback is left empty.
        model.sign(prId,object :BaseResponse<CommonBean>(CommonBean::class.java){
            override fun onStartNetwork(disposable: Disposable) {
                compositeDisposable.add(disposable)
                view.beforeNetwork("加载中...")
            }

            override fun onFinishNetwork() {
                view.afterNetwork()
            }

            override fun onSuccess(entity: CommonBean) {

            }

            override fun onSuccess(json: String) {
                super.onSuccess(json)
                val bean  =JSONObject.parseObject(json,CommonBean::class.java)
                // A code equal to HttpManager.codeValue sends data as text, so a null data field
                // reaches the view as the string "null". Any other code sends the body's message
                // to onFailed.
                if(bean.code == HttpManager.codeValue) view.signSuccess("${bean.data}") else{
                    view.onFailed(bean.message)
                }
            }

            override fun onFailure(message: String) {
                view.onFailed(message)
            }

            override fun onSuccess(entity: MutableList<CommonBean>) {

            }


        })
    }
    //是否显示签名
    fun hasSign(prId:String){
        // Whether the response says yes or no is never read: any delivered body leads to
        // hasSignSuccess.
        model.hasSign(prId,object :BaseResponse<CommonBean>(CommonBean::class.java){
            override fun onStartNetwork(disposable: Disposable) {
                compositeDisposable.add(disposable)
                view.beforeNetwork("加载中...")
            }

            override fun onFinishNetwork() {
                view.afterNetwork()
            }

            override fun onSuccess(entity: CommonBean) {

            }
            override fun onSuccess(json: String) {
                // Unlike the other raw-JSON callbacks in this class, this one does not call
                // super.onSuccess.
                view.hasSignSuccess()

            }

            override fun onSuccess(entity: MutableList<CommonBean>) {

            }

            override fun onFailure(message: String) {
                // Failures appear as a toast through show instead of going to the view's onFailed.
                show(message)
            }
            // This override does not call super.onNext, so the base class's handling of the body
            // is skipped. Every body, whatever its content, turns into onSuccess with an empty
            // string.
            override fun onNext(t: ResponseBody) {
                onSuccess("")
            }

        })
    }
}
