/*
 * Lists the current user's audits for today, one page at a time, through a pull-to-refresh layout.
 * pageIndex is the shared state. Refresh sets it to 1, load-more raises it before the request, and
 * onFailed lowers it again. success reads it to decide whether a reply replaces the rows (page 1)
 * or appends them. initView creates the adapter before obtainData sends the first request, so the
 * first reply always has an adapter to fill. Tapping a row opens the prescription detail through
 * IHomeService with this fragment's launcher, and a result code of 101 reloads page 1.
 */
package com.xj.xy51.pharmacist.mine.view.fragment

import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.xj.home_export.service.IHomeService
import com.xj.xy51.pharmacist.mine.adapter.AuditMainAdapter
import com.xj.xy51.pharmacist.mine.bean.MyAuditBean
import com.xj.xy51.pharmacist.mine.contract.TodayCountContract
import com.xj.xy51.pharmacist.mine.databinding.FragmentTodayCountBinding
import com.xj.xy51.pharmacist.mine.presenter.TodayCountPresenter
import com.yleanlink.mvp.BaseMVPFragment

/**
 * 今日审单数：按设备当天日期查询，分页、刷新、加载更多；点击一行打开处方详情
 */
class TodayCountFragment : BaseMVPFragment<TodayCountPresenter, FragmentTodayCountBinding>(), TodayCountContract.View {
    /**
     * This 1-based page number is sent as a string. It must still equal the page of the reply
     * being handled, because success branches on it.
     */
    private var pageIndex = 1
    private var pageSize = 10
    var auditMainAdapter: AuditMainAdapter? = null

    var iHomeService: IHomeService? = null

    /**
     * Registered while the fragment is being constructed. The Activity Result API requires this to
     * happen before the fragment is started.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // 101: the prescription was approved or rejected, reload from page 1
        if (it.resultCode == 101) {
            // Resetting to 1 makes success replace the rows, so the changed prescription does not
            // stay in the old list.
            pageIndex = 1
            presenter.getMyTodayAuditData(pageSize.toString(), pageIndex.toString())
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        iHomeService = ARouter.getInstance().navigation(IHomeService::class.java)
        // The adapter starts empty, and each success either replaces or extends its data.
        auditMainAdapter = AuditMainAdapter(arrayListOf())
        binding.rvmAudit.adapter = auditMainAdapter
        auditMainAdapter?.setOnClickListener1(object : AuditMainAdapter.OnClickListener {
            override fun onLook(id: String) {
                val bundle = Bundle()
                bundle.putString("id", id)
                // The launcher is passed on so that the detail screen's result code comes back to
                // the callback above.
                iHomeService?.startPrescriptionDetail(launcher, requireContext(), bundle)
            }
        })
    }

    override fun obtainData() {
        // The first page is requested before the listener is attached. A pull during that request
        // therefore sends its own request as well.
        presenter.getMyTodayAuditData(pageSize.toString(), pageIndex.toString())
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageIndex = 1
                presenter.getMyTodayAuditData(pageSize.toString(), pageIndex.toString())
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Example: with pages 1 and 2 shown, this asks for page 3. If that request fails,
                // onFailed sets the page back to 2, so the next pull asks for page 3 again.
                pageIndex++
                presenter.getMyTodayAuditData(pageSize.toString(), pageIndex.toString())
            }
        })
    }

    override fun success(entity: List<MyAuditBean>) {
        // A reply may answer either a refresh or a load-more, so both indicators are stopped.
        binding.refreshLayout.finishLoadMore()
        binding.refreshLayout.finishRefresh()
        // Page 1 replaces the rows; later pages append, and an empty later page changes nothing.
        if (1 == pageIndex) {
            auditMainAdapter?.setNewInstance(entity.toMutableList())
            // The no-data text is shown only when the first page is empty. An empty later page
            // leaves it as it was.
            binding.tvNotdata.visibility = if (entity.isNotEmpty()) View.GONE else View.VISIBLE
        } else if (entity.isNotEmpty()) {
            auditMainAdapter?.addData(entity)
        }
    }

    override fun onFailed(errorMsg: String?) {
        super.onFailed(errorMsg)
        // A failed later page is asked for again by the next load-more.
        if (pageIndex > 1) pageIndex--
        // The error text only shows when there are no rows.
        if (auditMainAdapter?.data.isNullOrEmpty()) {
            binding.tvNotdata.visibility = View.VISIBLE
            binding.tvNotdata.text = errorMsg
        }
        // Both indicators are stopped here too, whichever gesture caused the failed request.
        binding.refreshLayout.finishLoadMore()
        binding.refreshLayout.finishRefresh()
    }
}
