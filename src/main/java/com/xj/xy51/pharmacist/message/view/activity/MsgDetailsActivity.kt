/*
 * Shows a single message. initView reads the "id" extra, asks a MsgDetailsP for that message, and
 * onGetMsgDetailsSuc copies its time, title and content into the bound views. Both the toolbar
 * back button and the hardware back key set RESULT_OK before finishing. MsgListActivity's result
 * launcher answers that by reloading its first page.
 */
package com.xj.xy51.pharmacist.message.view.activity

import android.os.Bundle
import android.view.KeyEvent
import com.xj.xy51.pharmacist.message.R
import com.xj.xy51.pharmacist.message.bean.MsgBean
import com.xj.xy51.pharmacist.message.contract.MsgDetailsContract
import com.xj.xy51.pharmacist.message.databinding.ActivityMsgDetailsBinding
import com.xj.xy51.pharmacist.message.presenter.MsgDetailsP
import com.xj.xy51.pharmacist.message.presenter.MsgDetailsPresenter
import com.yleanlink.mvp.BaseMVPActivity

class MsgDetailsActivity : BaseMVPActivity<MsgDetailsPresenter, ActivityMsgDetailsBinding>(), MsgDetailsContract.View, MsgDetailsP.OnGetMsgDetailsListener{
    //数据请求P
    var msgDetailsP: MsgDetailsP? = null
    var id = ""
    override fun initView(savedInstanceState: Bundle?) {
        setTitleName(getString(R.string.msg_txt_details))
        if (intent.hasExtra("id")){
            // getStringExtra can return null even when the key is present. toString() then turns
            // it into the text "null", which is what gets requested.
            id = intent.getStringExtra("id").toString()
        }
        msgDetailsP = MsgDetailsP(activity)
        // Hands this activity to the presenter as the receiver of the success and failure
        // callbacks below, before the request on the next line is sent.
        msgDetailsP?.setOnGetUserInfoPresenter1(this)
        msgDetailsP?.msgDetails(id)
    }

    override fun obtainData() {
        ibBarBack.setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onGetMsgDetailsSuc(result: MsgBean) {
        // Each field goes through toString(), so a null field shows as the text "null" rather than
        // leaving the view blank.
        binding.tvTime.text = result.createTime.toString()
        binding.tvTitle.text = result.title.toString()
        binding.tvContent.text = result.content.toString()
    }

    override fun onGetMsgDetailsFailed(result: String) {

    }

    /**
     * 物理返回按钮执行的操作
     * 设置返回键执行的动作
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back returns the same RESULT_OK as the toolbar button. Other keys keep their default
        // handling.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                setResult(RESULT_OK)
                finish()
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }

}
