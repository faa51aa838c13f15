/*
 * Binds each MyAuditBean to the prescription row layout and reports the tapped row's id to the
 * OnClickListener, if one is set.
 */
package com.xj.xy51.pharmacist.mine.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xj.xy51.pharmacist.mine.R
import com.xj.xy51.pharmacist.mine.bean.MyAuditBean

/**
 * 审单数据列表（与处方列表同一行布局），点击一行或“查看”回调 onLook(处方id)
 */
class AuditMainAdapter(data: MutableList<MyAuditBean>) :
    BaseQuickAdapter<MyAuditBean, BaseViewHolder>(R.layout.item_pharmacist_reviewer, data) {

    var onClickListener: OnClickListener? = null

    interface OnClickListener {
        fun onLook(id: String)
    }

    /**
     * The listener is read when a tap happens, so setting it after the rows are bound still takes
     * effect.
     */
    fun setOnClickListener1(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    override fun convert(holder: BaseViewHolder, item: MyAuditBean) {
        holder.setText(R.id.tv_patient_name, item.patientName)
            .setText(R.id.tv_status, when (item.status) {
                1 -> "待审核"
                2 -> "已通过"
                3 -> "不通过"
                else -> ""
            })
            .setText(R.id.tv_pres_type, if (item.presType == 1) "中药处方" else "西药处方")
            .setText(R.id.tv_code, "处方编号：${item.code}")
            .setText(R.id.tv_doctor, "开方医生：${item.doctorName}")
            .setText(R.id.tv_diagnosis, "诊断：${item.diagnosis}")
            .setText(R.id.tv_open_time, item.openTime)
        // Both 查看 and the whole row call onLook with the same id.
        holder.getView<View>(R.id.tv_look).setOnClickListener { onClickListener?.onLook(item.id) }
        holder.itemView.setOnClickListener { onClickListener?.onLook(item.id) }
    }
}
