/*
 * Model for the WeChat binding contract; detachView is its only member and is empty.
 */
package com.xj.xy51.pharmacist.login.model

import com.xj.xy51.pharmacist.login.contract.WeChatBindingContract

class WeChatBindingModel : WeChatBindingContract.Model {
    override fun detachView() {
    }
}
