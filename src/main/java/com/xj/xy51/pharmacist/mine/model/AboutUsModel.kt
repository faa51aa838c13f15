/*
 * Implements the contract's Model with no fields, so detachView has nothing to release.
 */
package com.xj.xy51.pharmacist.mine.model

import com.xj.xy51.pharmacist.mine.contract.AboutUsContract

class AboutUsModel : AboutUsContract.Model {
    override fun detachView() {
    }
}
