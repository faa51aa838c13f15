// Stand-in for the com.yleanlink mvp library, which no registry serves: the model side of a
// contract.
package com.yleanlink.mvp.base

interface IBaseModel {
    /** Called when the presenter that owns this model is detached from its view. */
    fun detachView()
}
