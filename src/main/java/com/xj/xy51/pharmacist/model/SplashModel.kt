package com.xj.xy51.pharmacist.model

import com.xj.xy51.pharmacist.contract.SplashContract

/**
 * The splash request is sent by SplashPresenter itself, so nothing is held here.
 */
class SplashModel : SplashContract.Model {
    override fun detachView() {
    }
}
