package com.xj.xy51.pharmacist.mine.bean

/**
 * 审单数据的一页（/hospital/pharmacist/pres/reviewerDataList）
 */
data class AuditListBean(
    var list: MutableList<MyAuditBean> = mutableListOf(),
    var total: Int = 0
)
