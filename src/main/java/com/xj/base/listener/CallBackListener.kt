/*
 * Single-method callback that delivers two integers, a code and a result value.
 */
package com.xj.base.listener

interface CallBackListener {
    fun CallBack(code:Int, resultInt:Int)
}
