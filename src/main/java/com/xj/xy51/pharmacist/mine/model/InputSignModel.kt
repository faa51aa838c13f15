package com.xj.xy51.pharmacist.mine.model

import com.xj.xy51.pharmacist.mine.contract.InputSignContract

/**
 * InputSignContract.Model with no fields or requests, so detachView has nothing to clean up.
 */
class InputSignModel : InputSignContract.Model {
    override fun detachView() {
    }
}
