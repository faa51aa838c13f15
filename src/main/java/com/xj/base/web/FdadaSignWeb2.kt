package com.xj.base.web

/**
 * The e-signature signing page given in the "url" extra; like the authentication page, it answers
 * RESULT_OK when closed.
 */
class FdadaSignWeb2 : WebviewUrlFDD2() {
    override fun defaultTitle(): String = "电子签名"
}
