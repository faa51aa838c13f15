/*
 * Route path strings for navigation, kept in activity, fragment and service holders; the fragment
 * holder declares no routes.
 */
package com.xj.login_export.path

object RoutePath {

    //activity
    object Activity {
        const val loginPath = "/login/loginActivity"
        const val registerPath = "/login/registerActivity"
        /**
         * This route and aboutUsActivity use the app and mine groups, not login, though they are
         * listed here.
         */
        const val mainActivity = "/app/mainActivity"
        const val editPassword = "/login/editPasswordActivity"
        const val weChatBinding = "/login/weChatBindingActivity"
        const val aboutUsActivity = "/mine/aboutUsActivity"
    }

    //fragment
    object Fragment

    //service
    object Service {
        const val loginService = "/login_service/login"
    }

}
