/*
 * Builds one western-drug row per ChildBean from whichever name and usage parts are present, so
 * absent fields leave no gap.
 */
package com.xj.xy51.pharmacist.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xj.xy51.pharmacist.home.R
import com.xj.xy51.pharmacist.home.bean.ChildBean
import java.math.BigDecimal

/**
 * 处方详情-西药列表
 */
class PrescDetailsXyDrugsAdapter(data: List<ChildBean>?) :
    BaseQuickAdapter<ChildBean, BaseViewHolder>(R.layout.item_presc_xy_drug, data?.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: ChildBean) {
        // 通用名在前，商品名与规格在后；缺少的部分不显示
        val name = listOfNotNull(item.commonName, item.name, item.specs).joinToString("  ")
        // Each usage part brings its own leading spaces, and trim removes them when an earlier
        // part is absent; for example, only days 7 gives "7天".
        val usage = StringBuilder()
        item.usaged?.let { usage.append("用法：").append(it) }
        item.sgDosage?.let {
            // stripTrailingZeros with toPlainString turns a dose of 2.0 into 2 and never produces
            // scientific notation.
            usage.append("  每次").append(BigDecimal.valueOf(it).stripTrailingZeros().toPlainString())
                .append(item.sgDosageUnit ?: "")
        }
        item.frequency?.let { usage.append("  ").append(it) }
        item.days?.let { usage.append("  ").append(it).append("天") }
        holder.setText(R.id.tv_drug_name, name)
            .setText(R.id.tv_drug_total, item.total?.let { "x$it${item.totalUnit ?: ""}" } ?: "")
            .setText(R.id.tv_drug_usage, usage.toString().trim())
    }
}
