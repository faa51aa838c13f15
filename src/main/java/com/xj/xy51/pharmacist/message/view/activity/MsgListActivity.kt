/*
 * Shows a paged list of messages and routes each tap by its moduleType. The shared page field
 * drives both the request and how its result is applied. Refresh, onResume and a return from the
 * detail screen set it to 1. Load-more advances it, and a failure steps it back. onGetMsgListSuc
 * then reads it to decide whether the response replaces the adapter's list or extends it, so page
 * must not change between a request and its callback.
 */
package com.xj.xy51.pharmacist.message.view.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.xj.xy51.pharmacist.message.adapter.SystemMsgAdapter
import com.xj.xy51.pharmacist.message.bean.MsgBean
import com.xj.xy51.pharmacist.message.bean.MsgListBean
import com.xj.xy51.pharmacist.message.contract.MsgListContract
import com.xj.xy51.pharmacist.message.databinding.ActivityMsgListBinding
import com.xj.xy51.pharmacist.message.presenter.MsgListP
import com.xj.xy51.pharmacist.message.presenter.MsgListPresenter
import com.yleanlink.mvp.BaseMVPActivity

/**
 * 消息
 */
class MsgListActivity : BaseMVPActivity<MsgListPresenter, ActivityMsgListBinding>(),
    MsgListContract.View, MsgListP.OnGetMsgListListener{

    //数据请求
    var msgListP: MsgListP? = null
    private var myAdapter: SystemMsgAdapter? = null
    var page: Int = 1

    override fun initView(savedInstanceState: Bundle?) {
        setTitleName("消息")
        initAdapter()

        msgListP = MsgListP(activity)
        msgListP?.setOnGetUserInfoPresenter1(this)
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Restarting at page 1 makes onGetMsgListSuc replace the list instead of appending
                // to it.
                page = 1
                msgListP?.msglist("10", page.toString(), "1")
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // page moves before the request, for example from 2 to 3. The callback reads 3 to
                // append, and onGetMsgListFailed steps it back to 2.
                page++
                msgListP?.msglist("10", page.toString(), "1")
            }
        })
    }

    override fun obtainData() {

    }

    override fun onResume() {
        super.onResume()
        // initView sends no request, so the first load happens here. Page 1 is also reloaded every
        // time the screen comes back to the front.
        page = 1
        msgListP?.msglist("10", page.toString(), "1")
    }

    /**
     * Declared as a property initializer so that it is registered before the activity starts,
     * which registerForActivityResult requires. The result code is not checked, so any return from
     * the detail screen reloads page 1.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        page = 1
        msgListP?.msglist("10", page.toString(), "1")
    }

    private fun initAdapter() {
        myAdapter = SystemMsgAdapter(arrayListOf())
        binding.recyclerview.adapter = myAdapter
        myAdapter?.setOnItemClickListener { adapter, view, position ->
            var bean: MsgBean = adapter.getItem(position) as MsgBean
            val id = bean.id
            // Sent for every tapped item that has a non-null id, before the moduleType routing
            // below and whatever that routing does.
            id?.let { msgListP?.msgDetails(it) }
            val moduleType = bean.moduleType
            // moduleType 2 only gets the call above, and 3 opens prescription details with
            // parentId as its id. 4 and 5 open the same auth route. Any other value, null
            // included, opens MsgDetailsActivity through the launcher.
            if (moduleType == 2){//不跳转

            } else if(moduleType == 3){//处方详情
                ARouter.getInstance().build("/home/prescriptionDetailsActivity")
                    .withString("id", bean.parentId).navigation()
            }else if(moduleType == 4){//资质认证页面

                ARouter.getInstance().build("/mine/authActivity").navigation()
            } else if(moduleType == 5){//资质认证页面
                ARouter.getInstance().build("/mine/authActivity").navigation()

            } else {//详情
                val intent = Intent(activity, MsgDetailsActivity::class.java)
                // A null id is sent as the text "null".
                intent.putExtra("id", bean.id.toString())
                launcher.launch(intent)
            }

        }
    }

    override fun onGetMsgListSuc(result: MsgListBean) {
        // page still holds the number that was requested, so 1 means replace and any higher number
        // means append.
        if (page == 1) {
            // A null list throws here. An empty first page clears the previous items.
            myAdapter?.setNewInstance(result.list as MutableList<MsgBean>)
        } else {
            // An empty later page leaves the list unchanged.
            if (result.list!!.size > 0) {
                myAdapter?.addData(result.list!!)
            }
        }
        // Both spinners are stopped whichever gesture started the request, so neither is left
        // running.
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
    }


    override fun onGetMsgListFailed(result: String) {
        // A failed later page is asked for again by the next load-more.
        if (page > 1) page--
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
    }
}
