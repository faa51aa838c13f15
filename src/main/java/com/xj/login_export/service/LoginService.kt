/*
 * Provider contract for starting a login whose outcome is reported through LoginListener's success
 * or failure callback.
 */
package com.xj.login_export.service

import com.alibaba.android.arouter.facade.template.IProvider

interface LoginService : IProvider {
    /**
     * 登录，结果回调LoginListener
     *
     * @param loginListener
     */
    fun login(loginListener: LoginListener)

    interface LoginListener {
        fun success()
        fun failure()
    }
}
