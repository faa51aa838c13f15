package com.xj.xy51.pharmacist.mine.bean

/**
 * 我的名片：id 用于生成患者码、医生码
 */
data class BusinessCardBean(
    var id: String? = null,
    var name: String? = null,
    var avatar: String? = null,
    var titleName: String? = null,
    var hospitalName: String? = null
)
