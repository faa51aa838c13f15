package com.xj.base.bean

/**
 * Posted on EventBus; type 1 means the login is over and the app returns to the login screen.
 */
class LoginEvent(val type: Int)
