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
import com.xj.xy51.pharmacist.home.contract.HomePassedContract
import com.xj.xy51.pharmacist.home.databinding.FragmentHomePassedBinding
import com.xj.xy51.pharmacist.home.presenter.HomePassedPresenter
import com.xj.xy51.pharmacist.home.view.activity.PrescriptionDetailsActivity
import com.yleanlink.mvp.BaseMVPFragment

class HomePassedFragment : BaseMVPFragment<HomePassedPresenter, FragmentHomePassedBinding>(),
    HomePassedContract.View {

    var pharmacistReviewerAdapter: PharmacistReviewerAdapter? = null
    var page = 1

    fun updateData() {
        val accessToken = SPUtil.getToken()
        // Without a token no request is made and the current list is left unchanged.
        if (accessToken.isNullOrEmpty()) return
        page = 1
        presenter.getListData("10", "1", "2")
    }


    override fun initView(view: View, savedInstanceState: Bundle?) {
        initAdapter()
    }

    /**
     * Without a token this returns before the refresh listener is attached, so pull-to-refresh and
     * load-more do nothing.
     */
    override fun obtainData() {
        val accessToken = SPUtil.getToken()
        if (accessToken.isNullOrEmpty()) return
        presenter.getListData("10", page.toString(), "2")
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                presenter.getListData("10", page.toString(), "2")
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                presenter.getListData("10", page.toString(), "2")
            }

        })


    }

    private fun initAdapter() {
        pharmacistReviewerAdapter = PharmacistReviewerAdapter(ArrayList())
        binding.rvExamine.adapter = pharmacistReviewerAdapter
        pharmacistReviewerAdapter?.setOnClickListener1(object : PharmacistReviewerAdapter.OnClickListener {
            override fun onLook(idStr: String) {
                val bundle = Bundle()
                bundle.putString("id", idStr)
                val intent = Intent(requireActivity(), PrescriptionDetailsActivity::class.java)
                intent.putExtras(bundle)
                launcher.launch(intent)
            }


        })
    }

    override fun success(entity: MutableList<PresBean>) {
        // One callback serves both refresh and load-more, so both indicators are stopped whatever
        // triggered the request.
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
        // Page 1 replaces the list and toggles the empty view. Later pages only append, so an
        // empty later page leaves the list unchanged.
        if (1 == page) {
            pharmacistReviewerAdapter?.setNewInstance(entity)
            if(entity.size >0){
                binding.tvNotdata.setVisibility(View.GONE)
            }else{
                binding.tvNotdata.setVisibility(View.VISIBLE)

            }
        } else {
            if (entity.size > 0) {
                pharmacistReviewerAdapter?.addData(entity)
            }
        }
    }

    override fun getListError(result: String) {
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
    }

    /**
     * The launcher is registered at field initialisation because the Activity Result API requires
     * registration before the fragment is started. Only result code 101 triggers a reload from
     * page 1.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == 101) {
            page = 1
            presenter.getListData("10", page.toString(), "2")
        }
    }

    override fun onFailed(errorMsg: String?) {
        super.onFailed(errorMsg)
        // A failed later page is asked for again by the next load-more.
        if (page > 1) page--
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
        // Rows already shown are kept on failure. The error text is shown in the empty view only
        // when the list has no data.
        if (pharmacistReviewerAdapter?.data != null && pharmacistReviewerAdapter!!.data.size > 0) return
        binding.tvNotdata.setVisibility(View.VISIBLE)
        binding.tvNotdata.setText(errorMsg)
    }


}
