package com.xj.xy51.pharmacist.mine.model

import com.xj.xy51.pharmacist.mine.contract.EdtPwdSendCodeContract

/**
 * Implements EdtPwdSendCodeContract.Model without any requests or fields, so detachView does
 * nothing.
 */
class EdtPwdSendCodeModel : EdtPwdSendCodeContract.Model {
    override fun detachView() {
    }
}
