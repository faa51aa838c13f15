package com.xj.xy51.pharmacist.mine.model

import com.xj.xy51.pharmacist.mine.contract.SignatureManagerContract

/**
 * SignatureManagerContract.Model with no fields or requests, so detachView does nothing.
 */
class SignatureManagerModel : SignatureManagerContract.Model {
    override fun detachView() {
    }
}
