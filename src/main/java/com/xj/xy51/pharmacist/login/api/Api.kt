package com.xj.xy51.pharmacist.login.api

/**
 *
 * @Description:     登录相关api
 */
object Api {


    /**
     * 密码登录
     */
    const val phonePwd = "/system/api/pharmacist/login"

    /**
     * 验证码登录
     */
    const val loginSms = "/system/api/pharmacist/login-sms"

}
