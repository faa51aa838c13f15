package com.xj.xy51.pharmacist.message.bean

/**
 * 一条消息
 * moduleType：2 不跳转，3 处方（parentId 为处方id），4、5 资质认证，其他打开消息详情
 */
data class MsgBean(
    var id: String? = null,
    var title: String? = null,
    var content: String? = null,
    var createTime: String? = null,
    var moduleType: Int? = null,
    var parentId: String? = null
)
