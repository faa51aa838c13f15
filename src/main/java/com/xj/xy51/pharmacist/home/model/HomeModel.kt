/*
 * Home screen model with no requests; detachView has nothing to release.
 */
package com.xj.xy51.pharmacist.home.model

import com.xj.xy51.pharmacist.home.contract.HomeContract

class HomeModel : HomeContract.Model {
    override fun detachView() {

    }

}
