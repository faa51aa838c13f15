/*
 * Groups the message screen's MVP interfaces so its presenter and view share one contract.
 */
package com.xj.xy51.pharmacist.message.contract

import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

/**
 * 消息：Model 与 View 只有基础接口的成员
 */
interface MsgContract {

    interface Model : IBaseModel {

    }

    interface View : IBaseView {

    }
}
