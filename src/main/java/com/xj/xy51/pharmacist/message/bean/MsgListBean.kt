package com.xj.xy51.pharmacist.message.bean

/**
 * 消息列表的一页
 */
data class MsgListBean(
    var list: List<MsgBean>? = null,
    var total: Int = 0
)
