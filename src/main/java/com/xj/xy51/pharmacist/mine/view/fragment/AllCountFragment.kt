/*
 * Lists audited prescriptions a page at a time, filtered by an optional start and end date. It
 * reloads on pull-to-refresh, on a date pick and on a result from the detail screen. Every load
 * calls presenter.getMyAllCountData with the shared pageIndex, pageSize and the two date strings,
 * and the answer comes back through success or onFailed. pageIndex decides what success does: 1
 * replaces the list and anything higher appends to it. initView must run before obtainData so the
 * adapter and iHomeService exist before rows or clicks arrive.
 */
package com.xj.xy51.pharmacist.mine.view.fragment

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.xj.home_export.service.IHomeService
import com.xj.xy51.pharmacist.mine.adapter.AuditMainAdapter
import com.xj.xy51.pharmacist.mine.bean.MyAuditBean
import com.xj.xy51.pharmacist.mine.contract.AllCountContract
import com.xj.xy51.pharmacist.mine.databinding.FragmentAllCountBinding
import com.xj.xy51.pharmacist.mine.presenter.AllCountPresenter
import com.yleanlink.mvp.BaseMVPFragment
import java.util.Calendar

class AllCountFragment : BaseMVPFragment<AllCountPresenter, FragmentAllCountBinding>(), AllCountContract.View {
    /**
     * Page number sent with each request; it is reset to 1 for every fresh load and raised by one
     * for each load-more.
     */
    private var pageIndex = 1
    private var pageSize = 10
    var auditMainAdapter: AuditMainAdapter? = null

    /**
     * These stay empty until a date is picked, so the first request is sent with no date filter.
     */
    private var startTimeStr = ""
    private var endTimeStr = ""

    /**
     * Filled by ARouter.inject in initView and null until then, which is why onLook uses a safe
     * call.
     */
    @JvmField
    @Autowired
    var iHomeService: IHomeService? = null

    /**
     * Registered as a property initializer because the Activity Result API needs registration
     * before the fragment starts. Only result code 101 from the detail screen reloads from page 1;
     * other codes leave the list as it is.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == 101) {
            pageIndex = 1
            presenter.getMyAllCountData(pageSize.toString(), pageIndex.toString(), startTimeStr, endTimeStr)
        }
    }


    override fun initView(view: View, savedInstanceState: Bundle?) {
        ARouter.getInstance().inject(this)
        initAdapter()
    }

    override fun obtainData() {
        presenter.getMyAllCountData(pageSize.toString(), pageIndex.toString(), startTimeStr, endTimeStr)
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageIndex = 1
                presenter.getMyAllCountData(pageSize.toString(), pageIndex.toString(), startTimeStr, endTimeStr)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request so that success sees a value above 1 and appends the
                // rows instead of replacing the list.
                pageIndex++
                presenter.getMyAllCountData(pageSize.toString(), pageIndex.toString(), startTimeStr, endTimeStr)
            }

        })
        binding.llStartTime.setOnClickListener {
            showDatePickerDialog(binding.tvStartTime)
        }

        binding.llEndTime.setOnClickListener {
            showDatePickerDialog(binding.tvEndTime)
        }
    }

    private fun showDatePickerDialog(timeTv: TextView) {
        // 获取当前日期
        val calendar: Calendar = Calendar.getInstance()
        var mYear: Int = calendar.get(Calendar.YEAR)
        var mMonth: Int = calendar.get(Calendar.MONTH)
        var mDay: Int = calendar.get(Calendar.DAY_OF_MONTH)
        // 创建并显示日期选择器对话框
        val datePickerDialog = activity?.let {
            DatePickerDialog(
                it, { _, year, monthOfYear, dayOfMonth ->
                    mYear = year
                    mMonth = monthOfYear
                    mDay = dayOfMonth
                    // 在这里处理选择的日期
                    val selectedDate = "$year-${monthOfYear + 1}-$dayOfMonth"
                    timeTv.text = selectedDate
                    // Compares against the start TextView; any other view passed in is treated as
                    // the end date.
                    if (binding.tvStartTime == timeTv) {
                        startTimeStr = selectedDate
                    } else {
                        endTimeStr = selectedDate
                    }
                    // A new filter restarts from page 1 so that success replaces the list rather
                    // than appending to it.
                    pageIndex = 1
                    presenter.getMyAllCountData(pageSize.toString(), pageIndex.toString(), startTimeStr, endTimeStr)
                }, mYear, mMonth, mDay
            )
        }
        datePickerDialog?.show()
    }

    private fun initAdapter() {
        auditMainAdapter = AuditMainAdapter(arrayListOf())
        binding.rvmAudit.adapter = auditMainAdapter
        auditMainAdapter?.setOnClickListener1(object : AuditMainAdapter.OnClickListener {
            override fun onLook(id: String) {
                val bundle = Bundle()
                bundle.putString("id", id)
                // Passing launcher lets the detail screen's result reach the reload callback
                // above.
                iHomeService?.startPrescriptionDetail(launcher, requireContext(), bundle)
            }
        })
    }

    /**
     * Both indicators are stopped because this one method answers refresh and load-more alike. On
     * page 1 an empty result clears the list and shows tvNotdata; on later pages an empty result
     * leaves the list unchanged.
     */
    override fun success(entity: MutableList<MyAuditBean>) {
        binding.refreshLayout.finishLoadMore()
        binding.refreshLayout.finishRefresh()
        if (1 == pageIndex) {
            auditMainAdapter?.setNewInstance(entity)
            if (entity.size > 0) {
                binding.tvNotdata.visibility = View.GONE
            } else {
                binding.tvNotdata.visibility = View.VISIBLE
            }
        } else {
            if (entity.size > 0) {
                auditMainAdapter?.addData(entity)
            }
        }
    }

    /**
     * The error text goes into tvNotdata only when the list has no rows, so rows that are already
     * loaded stay visible after a failed load.
     */
    override fun onFailed(errorMsg: String?) {
        super.onFailed(errorMsg)
        // A failed later page is asked for again by the next load-more.
        if (pageIndex > 1) pageIndex--
        if (auditMainAdapter?.data != null) {
            if (auditMainAdapter!!.data.size <= 0) {
                binding.tvNotdata.visibility = View.VISIBLE
                binding.tvNotdata.text = errorMsg
            }
        } else {
            binding.tvNotdata.visibility = View.VISIBLE
            binding.tvNotdata.text = errorMsg
        }
        binding.refreshLayout.finishLoadMore()
        binding.refreshLayout.finishRefresh()
    }
}
