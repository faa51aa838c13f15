package com.xj.xy51.pharmacist.mine.model

import com.xj.xy51.pharmacist.mine.contract.NoticeSetContract

/**
 * Implements NoticeSetContract.Model; nothing is stored or fetched, so detachView is empty.
 */
class NoticeSetModel : NoticeSetContract.Model {
    override fun detachView() {
    }
}
