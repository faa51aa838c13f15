package com.xj.xy51.pharmacist.mine.model

import com.xj.xy51.pharmacist.mine.contract.SetNewPasswordContract

/**
 * Implements SetNewPasswordContract.Model with no network calls and an empty detachView.
 */
class SetNewPasswordModel : SetNewPasswordContract.Model {
    override fun detachView() {
    }
}
