/*
 * Lists messages requested with "2" as the third argument. Its paging works like
 * MsgListActivity's: page picks the request and decides in onGetMsgListSuc whether the result
 * replaces the adapter's list or extends it. Unlike that screen, the first page is requested only
 * once, in initView, rather than on every resume. Taps always open MsgDetailsActivity with a plain
 * startActivity, so coming back from it does not reload the list.
 */
package com.xj.xy51.pharmacist.message.view.activity

import android.content.Intent
import android.os.Bundle
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.xj.xy51.pharmacist.message.R
import com.xj.xy51.pharmacist.message.adapter.ShenFangMsgAdapter
import com.xj.xy51.pharmacist.message.bean.MsgBean
import com.xj.xy51.pharmacist.message.bean.MsgListBean
import com.xj.xy51.pharmacist.message.contract.ShenFangMsgContract
import com.xj.xy51.pharmacist.message.databinding.ActivityShenFangMsgBinding
import com.xj.xy51.pharmacist.message.presenter.MsgListP
import com.xj.xy51.pharmacist.message.presenter.ShenFangMsgPresenter
import com.yleanlink.mvp.BaseMVPActivity

/**
 * 审方消息
 */
class ShenFangMsgActivity : BaseMVPActivity<ShenFangMsgPresenter, ActivityShenFangMsgBinding>(),
    ShenFangMsgContract.View, MsgListP.OnGetMsgListListener{

    //数据请求
    var msgListP: MsgListP? = null
    var page: Int = 1
    var myAdapter: ShenFangMsgAdapter? = null

    override fun initView(savedInstanceState: Bundle?) {
        setTitleName(getString(R.string.msg_shenfang_news))
        initAdapter()

        msgListP = MsgListP(activity)
        msgListP?.setOnGetUserInfoPresenter1(this)
        // The only automatic load. After it, the list changes only through pull-to-refresh or
        // load-more.
        msgListP?.msglist("10", page.toString(), "2")
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                msgListP?.msglist("10", page.toString(), "2")
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Moved before the request so the callback sees the page that was asked for. The
                // failure callback steps it back.
                page++
                msgListP?.msglist("10", page.toString(), "2")
            }
        })
    }

    private fun initAdapter() {
        myAdapter = ShenFangMsgAdapter(arrayListOf())
        binding.recyclerview.adapter = myAdapter
        myAdapter?.setOnItemClickListener { adapter, view, position ->
            val bean: MsgBean = adapter.data[position] as MsgBean
            // Started without a result launcher, so the RESULT_OK the detail screen sets never
            // reaches this screen and nothing reloads on return.
            startActivity(
                Intent(activity, MsgDetailsActivity::class.java)
                    .putExtra("id", bean.id.toString())
            )
        }
    }

    override fun onGetMsgListSuc(result: MsgListBean) {
        // Page 1 replaces the list. Higher pages append only when they are non-empty, so an empty
        // later page keeps what is shown.
        if (page == 1) {
            // A null list throws here. An empty first page clears the previous items.
            myAdapter?.setNewInstance(result.list as MutableList<MsgBean>)
        } else {
            if (result.list!!.size > 0) {
                myAdapter?.addData(result.list!!)
            }
        }
        // Both spinners are stopped because either gesture may have started the request.
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
    }

    override fun onGetMsgListFailed(result: String) {
        // A failed later page is asked for again by the next load-more.
        if (page > 1) page--
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
    }

    /**
     * Left empty because all setup and the first request happen in initView.
     */
    override fun obtainData() {}

}
