package com.xj.xy51.pharmacist.mine.model

import com.xj.xy51.pharmacist.mine.contract.SetContract

/**
 * SetContract.Model implementation with no state, so detachView has nothing to do.
 */
class SetModel : SetContract.Model {
    override fun detachView() {
    }
}
