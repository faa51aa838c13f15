package com.xj.xy51.pharmacist.mine.model

import com.xj.xy51.pharmacist.mine.contract.EdtNickContract

/**
 * EdtNickContract.Model implementation that carries no state, so its detachView body is empty.
 */
class EdtNickModel : EdtNickContract.Model {
    override fun detachView() {

    }
}
