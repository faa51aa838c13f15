package com.xj.base.bean

/**
 * Unread message count; xtCount counts the system messages.
 */
class MsgCountBean {
    var xtCount: Int? = null
}
