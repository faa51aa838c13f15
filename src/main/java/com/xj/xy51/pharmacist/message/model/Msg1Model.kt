/*
 * Supplies a message model for Msg1Contract whose detach step releases nothing.
 */
package com.xj.xy51.pharmacist.message.model

import com.xj.xy51.pharmacist.message.contract.Msg1Contract

/**
 * 消息Model层
 * 可在此类中编写一些与网络相关的请求
 */
class Msg1Model : Msg1Contract.Model {

    override fun detachView() {
    }
}
