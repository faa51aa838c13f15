/*
 * Shows a paged list of entries that the presenter fetches with a status argument of "3", inside a
 * layout that offers pull-to-refresh and load-more. The page field is shared state: every request
 * path sets it before calling the presenter, and success reads it to decide whether to replace the
 * list or append to it. Tapping an entry opens the details screen, and a result code of 101 from
 * that screen reloads the first page.
 */
package com.xj.xy51.pharmacist.home.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.xj.xy51.pharmacist.home.adapter.PharmacistReviewerAdapter
import com.xj.xy51.pharmacist.home.bean.PresBean
import com.xj.xy51.pharmacist.home.contract.HomeReturnContract
import com.xj.xy51.pharmacist.home.databinding.FragmentHomeReturnBinding
import com.xj.xy51.pharmacist.home.presenter.HomeReturnPresenter
import com.xj.xy51.pharmacist.home.view.activity.PrescriptionDetailsActivity
import com.yleanlink.mvp.BaseMVPFragment

/**
 *
 * @Description:     该质检驳回
 */
class HomeReturnFragment : BaseMVPFragment<HomeReturnPresenter, FragmentHomeReturnBinding>(),
    HomeReturnContract.View {

    var pharmacistReviewerAdapter: PharmacistReviewerAdapter? = null
    /**
     * Number of the last page requested, starting at 1; success replaces the list only while it is
     * 1.
     */
    var page: Int = 1

    override fun initView(view: View, savedInstanceState: Bundle?) {
        initAdapter()
    }

    /**
     * Reloads from the first page; page must be reset here, or success would append the fresh
     * results instead of replacing the list.
     */
    fun updateData() {
        page = 1
        presenter.getListData("10", "1", "3")
    }

    /**
     * Requests the current page once, then wires pull-to-refresh (page back to 1) and load-more
     * (page plus one, e.g. 2 after the first page) to the same request.
     */
    override fun obtainData() {
        presenter.getListData("10", "${page}", "3")
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1;
                presenter.getListData("10", "${page}", "3")
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page += 1
                presenter.getListData("10", "${page}", "3")
            }

        })
    }

    /**
     * Starts with an empty list for success to fill; a tap passes the item id under the key "id"
     * through launcher, so the details screen's result can trigger a reload.
     */
    private fun initAdapter() {
        pharmacistReviewerAdapter = PharmacistReviewerAdapter(ArrayList())
        binding.rvExamine.adapter = pharmacistReviewerAdapter
        pharmacistReviewerAdapter?.setOnClickListener1(object : PharmacistReviewerAdapter.OnClickListener {
            override fun onLook(idStr: String) {
                var bundle = Bundle()
                bundle.putString("id", idStr)
                val intent = Intent(activity, PrescriptionDetailsActivity::class.java)
                intent.putExtras(bundle)
                launcher.launch(intent)
            }

        })
    }

    /**
     * Stops both indicators; on page 1 it replaces the list and shows the no-data text only if the
     * list is empty, while on later pages an empty result leaves the list unchanged.
     */
    override fun success(entity: MutableList<PresBean>) {
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
        if (page == 1) {
            pharmacistReviewerAdapter?.setNewInstance(entity)
            if (entity.size > 0) {
                binding.tvNotdata.setVisibility(View.GONE)
            } else {
                binding.tvNotdata.setVisibility(View.VISIBLE)
            }
        } else {
            if (entity.size > 0) {
                pharmacistReviewerAdapter?.addData(entity)
            }
        }


    }

    // 101：详情页操作成功（通过，驳回），刷新列表；状态 3 为审核不通过
    private val launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            when (result.resultCode) {
                101 -> {
                    page = 1
                    presenter.getListData("10", "${page}", "3")
                }
            }
        }

    /**
     * Only stops the indicators; unlike onFailed, it leaves page and the no-data text untouched.
     */
    override fun getListError(result: String) {
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
    }

    override fun onFailed(errorMsg: String?) {
        // A failed later page is asked for again by the next load-more.
        if (page > 1) page--
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
        super.onFailed(errorMsg)
        // The error message replaces the no-data text only when the list is empty, so entries
        // already loaded stay visible.
        if (pharmacistReviewerAdapter?.data != null && pharmacistReviewerAdapter?.data!!.size > 0) {

        } else {
            binding.tvNotdata.setVisibility(View.VISIBLE)
            binding.tvNotdata.text = errorMsg
        }

    }

}
