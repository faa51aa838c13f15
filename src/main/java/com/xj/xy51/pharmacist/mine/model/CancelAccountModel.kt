package com.xj.xy51.pharmacist.mine.model

import com.xj.xy51.pharmacist.mine.contract.CancelAccountContract

/**
 * Implements CancelAccountContract.Model with no fields, no network calls and an empty detachView.
 */
class CancelAccountModel : CancelAccountContract.Model {
    override fun detachView() {
    }
}
