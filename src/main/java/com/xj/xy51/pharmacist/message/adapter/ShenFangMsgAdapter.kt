package com.xj.xy51.pharmacist.message.adapter

import com.xj.xy51.pharmacist.message.bean.MsgBean

/**
 * 审方消息，与消息列表同一行
 */
class ShenFangMsgAdapter(data: MutableList<MsgBean>) : SystemMsgAdapter(data)
