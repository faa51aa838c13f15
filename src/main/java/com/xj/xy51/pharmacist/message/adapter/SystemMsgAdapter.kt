/*
 * Shows each MsgBean's title, time and content in a message row; the class is open so
 * ShenFangMsgAdapter reuses the same binding.
 */
package com.xj.xy51.pharmacist.message.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xj.xy51.pharmacist.message.R
import com.xj.xy51.pharmacist.message.bean.MsgBean

/**
 * 消息列表
 */
open class SystemMsgAdapter(data: MutableList<MsgBean>) :
    BaseQuickAdapter<MsgBean, BaseViewHolder>(R.layout.item_msg, data) {

    /**
     * Null fields are set as empty text, so a reused row never keeps the previous message's text.
     */
    override fun convert(holder: BaseViewHolder, item: MsgBean) {
        holder.setText(R.id.tv_msg_title, item.title ?: "")
            .setText(R.id.tv_msg_time, item.createTime ?: "")
            .setText(R.id.tv_msg_content, item.content ?: "")
    }
}
