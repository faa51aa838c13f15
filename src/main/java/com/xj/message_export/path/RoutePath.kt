/*
 * Route path string for opening the message module's message list screen.
 */
package com.xj.message_export.path

object RoutePath {
    const val msgListPath = "/message/msgListActivity"
}
