/*
 * Supplies the message-list model for MsgListContract; detaching releases nothing.
 */
package com.xj.xy51.pharmacist.message.model

import com.xj.xy51.pharmacist.message.contract.MsgListContract

/**
 * 消息列表
 * 可在此类中编写一些与网络相关的请求
 */
class MsgListModel : MsgListContract.Model {

    override fun detachView() {
    }
}
