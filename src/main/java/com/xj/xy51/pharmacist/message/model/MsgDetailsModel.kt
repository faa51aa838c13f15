/*
 * Supplies the message-details model for MsgDetailsContract; detaching releases nothing.
 */
package com.xj.xy51.pharmacist.message.model

import com.xj.xy51.pharmacist.message.contract.MsgDetailsContract

/**
 * 消息详情
 * 可在此类中编写一些与网络相关的请求
 */
class MsgDetailsModel : MsgDetailsContract.Model {

    override fun detachView() {
    }
}
