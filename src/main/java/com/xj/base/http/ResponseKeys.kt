package com.xj.base.http

import com.yleanlink.network.HttpManager

/**
 * The reply field names and the success code, as HttpManager configures them, for BaseResponse.
 */
object ResponseKeys {
    @JvmStatic
    fun codeName(): String = HttpManager.codeName

    @JvmStatic
    fun msgName(): String = HttpManager.msgName

    @JvmStatic
    fun dataName(): String = HttpManager.dataName

    @JvmStatic
    fun codeValue(): Int = HttpManager.codeValue
}
