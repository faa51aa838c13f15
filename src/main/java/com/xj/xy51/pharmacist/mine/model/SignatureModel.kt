package com.xj.xy51.pharmacist.mine.model

import com.xj.xy51.pharmacist.mine.contract.SignatureContract

/**
 * Implements SignatureContract.Model without holding state, so the empty detachView releases
 * nothing.
 */
class SignatureModel : SignatureContract.Model {
    override fun detachView() {

    }
}
