package com.xj.xy51.pharmacist.model

import com.xj.xy51.pharmacist.contract.MainContract

/**
 * Holds no requests or state, so detaching has nothing to release.
 */
class MainModel : MainContract.Model {
    override fun detachView() {
    }
}
