/*
 * Binds each herbal item to a row with its name, its quantity plus unit, and an optional special
 * decoction note.
 */
package com.xj.xy51.pharmacist.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xj.xy51.pharmacist.home.R
import com.xj.xy51.pharmacist.home.bean.HerbalChildListBean

/**
 * 处方详情-中药列表（药名、剂量、特殊煎法）
 */
class PrescDetailsZyDrugsAdapter(data: List<HerbalChildListBean>?) :
    BaseQuickAdapter<HerbalChildListBean, BaseViewHolder>(R.layout.item_presc_zy_drug, data?.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: HerbalChildListBean) {
        // Null fields show as empty text; num 10 with pkUnit g reads 10g, and the usage line is
        // hidden when usaged is null or empty.
        holder.setText(R.id.tv_herb_name, item.name ?: "")
            .setText(R.id.tv_herb_num, item.num?.let { "$it${item.pkUnit ?: ""}" } ?: "")
            .setText(R.id.tv_herb_usage, item.usaged ?: "")
            .setGone(R.id.tv_herb_usage, item.usaged.isNullOrEmpty())
    }
}
