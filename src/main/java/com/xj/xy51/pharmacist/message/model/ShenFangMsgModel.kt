/*
 * Supplies the model for ShenFangMsgContract; its detach step has nothing to release.
 */
package com.xj.xy51.pharmacist.message.model

import com.xj.xy51.pharmacist.message.contract.ShenFangMsgContract

/**
 * 消息
 * 可在此类中编写一些与网络相关的请求
 */
class ShenFangMsgModel : ShenFangMsgContract.Model {

    override fun detachView() {
    }
}
