package com.xj.base.events

/**
 * Posted on EventBus when a message arrives, so the unread count is fetched again.
 */
class MsgCount
