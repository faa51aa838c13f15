/*
 * Asks asynchronously whether authorised; Callback reports a Boolean or a failure message.
 */
package com.xj.base.impl

interface IWebAuth {
    fun isAuth(callback: Callback)

    interface Callback {
        fun onSuccess(isAuth: Boolean)
        fun onFail(message: String)
    }
}
