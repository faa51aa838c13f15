package com.xj.xy51.pharmacist.mine.model

import com.xj.xy51.pharmacist.mine.contract.AuditMainContract

/**
 * Satisfies AuditMainContract.Model with no state and no requests, so detachView is empty.
 */
class AuditMainModel : AuditMainContract.Model {
    override fun detachView() {
    }
}
