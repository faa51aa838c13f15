/*
 * Declares empty view and model roles for WeChat binding on top of the base MVP interfaces.
 */
package com.xj.xy51.pharmacist.login.contract

import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

/**
 *
 * @Description:     微信绑定处理
 */
interface WeChatBindingContract {

    interface View : IBaseView {
    }

    interface Model : IBaseModel {}
}
