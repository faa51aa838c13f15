package com.xj.base.events

/**
 * Posted on EventBus with the user id once the profile is loaded, and with "" on logout.
 */
class GetUserInfoSucEventbus(id: String) {
    val userid: String = id
}
