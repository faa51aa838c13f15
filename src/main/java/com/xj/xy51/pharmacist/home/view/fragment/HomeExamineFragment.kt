/*
 * Shows a paged list of prescriptions to review, loaded through the presenter, with
 * pull-to-refresh and load-more. page holds the last page requested. Refresh, updateData and the
 * details-result callback reset it to 1, load-more increments it, and onFailed steps it back.
 * success replaces the adapter data for page 1 and appends for later pages, and switches the
 * empty-state text. Tapping a row opens PrescriptionDetailsActivity through launcher, and its
 * result can reload the list.
 */
package com.xj.xy51.pharmacist.home.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.xj.base.utils.SPUtil
import com.xj.xy51.pharmacist.home.adapter.PharmacistReviewerAdapter
import com.xj.xy51.pharmacist.home.bean.PresBean
import com.xj.xy51.pharmacist.home.contract.HomeExamineContract
import com.xj.xy51.pharmacist.home.databinding.FragmentHomeExamineBinding
import com.xj.xy51.pharmacist.home.presenter.HomeExaminePresenter
import com.xj.xy51.pharmacist.home.view.activity.PrescriptionDetailsActivity
import com.yleanlink.mvp.BaseMVPFragment

class HomeExamineFragment : BaseMVPFragment<HomeExaminePresenter, FragmentHomeExamineBinding>(),
    HomeExamineContract.View {
    var pharmacistReviewerAdapter: PharmacistReviewerAdapter? = null
    /**
     * This is a 1-based page number. success reads it to choose between replacing and appending,
     * so it must be set before each request.
     */
    var page = 1
    var listData: MutableList<String> = ArrayList()
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // 101: the prescription was approved or rejected, reload the list
        if (it.resultCode == 101) {
            // Resetting page before the call makes success replace the list instead of appending
            // to it.
            page = 1
            presenter.getListData("10", page.toString(), "1")
        }
    }

    fun updateData() {
        // Without a stored token this does nothing.
        if (SPUtil.getToken().isNullOrEmpty()) {
            return
        }
        page = 1
        // The literal "1" equals page.toString() here, because page was just set to 1.
        presenter.getListData("10", "1", "1")
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        initAdapter()
    }

    override fun obtainData() {
        // With no token, the refresh listener below is never attached, so the gestures request
        // nothing.
        if (SPUtil.getToken().isNullOrEmpty()) {
            return
        }
        presenter.getListData("10", page.toString(), "1")
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is incremented before the request. For example, from page 2 load-more
                // asks for page 3, and if that fails onFailed brings page back to 2.
                page++
                presenter.getListData("10", page.toString(), "1")
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                presenter.getListData("10", page.toString(), "1")
            }
        })
    }

    private fun initAdapter() {
        // The adapter starts empty. The first page-1 response fills it through setNewInstance.
        pharmacistReviewerAdapter = PharmacistReviewerAdapter(arrayListOf())
        binding.rvExamine.adapter = pharmacistReviewerAdapter
        pharmacistReviewerAdapter?.setOnClickListener1(object : PharmacistReviewerAdapter.OnClickListener {
            override fun onLook(idStr: String) {
                val bundle = Bundle()
                bundle.putString("id", idStr)
                val intent = Intent(
                    activity,
                    PrescriptionDetailsActivity::class.java
                )
                intent.putExtras(bundle)
                // The activity is started through launcher so that its result code reaches the
                // callback above.
                launcher.launch(intent)
            }
        })
    }

    override fun success(entity: MutableList<PresBean>) {
        // Both finish calls are made because either gesture may have started the request.
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
        if (1 == page) {
            pharmacistReviewerAdapter?.setNewInstance(entity)
            // The empty-state text depends only on the first page. An empty later page adds
            // nothing and leaves page where it is.
            if (entity.size > 0) {
                binding.tvNotdata.visibility = View.GONE
            } else {
                binding.tvNotdata.visibility = View.VISIBLE
            }
        } else {
            if (entity.size > 0) {
                pharmacistReviewerAdapter?.addData(entity)
            }
        }
    }

    /**
     * Unlike onFailed, this leaves page and the empty-state view untouched.
     */
    override fun getListError(result: String) {
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
    }

    override fun onFailed(errorMsg: String?) {
        super.onFailed(errorMsg)
        // A failed later page is asked for again by the next load-more.
        if (page > 1) page--
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
        // The error is shown in the empty-state view only when the list has no rows. Rows that are
        // already loaded stay visible.
        if (pharmacistReviewerAdapter?.data == null || pharmacistReviewerAdapter!!.data.size <= 0) {
            binding.tvNotdata.visibility = View.VISIBLE
            binding.tvNotdata.setText(errorMsg)
        }
    }
}
