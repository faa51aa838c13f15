/*
 * Supplies a message model for MsgContract whose detach step releases nothing.
 */
package com.xj.xy51.pharmacist.message.model

import com.xj.xy51.pharmacist.message.contract.MsgContract

/**
 * 消息Model层
 *
 *
 * 可在此类中编写一些与网络相关的请求
 */
@Deprecated("此类没用到")
class MsgModel : MsgContract.Model {

    override fun detachView() {}
}
