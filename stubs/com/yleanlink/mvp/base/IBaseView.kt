// Stand-in for the com.yleanlink mvp library, which no registry serves: the view side of a
// contract, with the network-state calls that presenters and BaseResponse make on it.
package com.yleanlink.mvp.base

interface IBaseView {
    /** A request starts: show [msg] while it runs. */
    fun beforeNetwork(msg: String = "加载中...")

    /** The request is over: hide what beforeNetwork showed. */
    fun afterNetwork()

    /** A request or a check failed with [errorMsg]. */
    fun onFailed(errorMsg: String?)
}
