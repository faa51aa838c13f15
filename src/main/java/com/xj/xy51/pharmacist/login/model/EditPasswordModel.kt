/*
 * Model for the password-edit contract; its only member, detachView, does nothing.
 */
package com.xj.xy51.pharmacist.login.model

import com.xj.xy51.pharmacist.login.contract.EditPasswordContract

class EditPasswordModel : EditPasswordContract.Model {
    override fun detachView() {
    }
}
