/*
 * Stores the session and app state in two private SharedPreferences files: the outer object owns
 * "base_user" and the nested Login object owns "base_login". Each access fetches its file through
 * an sp getter, which needs BaseApplication.application to be set, and each write uses apply(),
 * which returns before the value reaches disk. clearAll() drops only the login-related keys from
 * the user file and then empties the whole login file.
 */
package com.xj.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.alibaba.fastjson.JSON
import com.xj.base.BaseApplication
import com.xj.base.bean.UserInfo

/**
 * What the app keeps between runs, in SharedPreferences. Values read as properties or through
 * get/set functions alike; clearAll() forgets the login and the user but keeps the device's own
 * state (first launch, agreement, push token).
 */
object SPUtil {
    private const val FILE = "base_user"
    private const val KEY_TOKEN = "token"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_IM_ID = "im_id"
    private const val KEY_USER_INFO = "user_info"
    private const val KEY_PUSH_TOKEN = "push_token"
    private const val KEY_FIRST = "first"
    private const val KEY_PROTOCOL = "protocol"

    private val sp: SharedPreferences
        get() = BaseApplication.application.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * The JvmName on both accessors keeps their Java names from clashing with getToken and
     * setToken below, which have the same JVM signatures.
     */
    var token: String?
        @JvmName("token") get() = sp.getString(KEY_TOKEN, null)
        /**
         * Writing null removes the key, so the getter returns null again.
         */
        @JvmName("token") set(value) = sp.edit().putString(KEY_TOKEN, value).apply()

    fun getToken(): String? = token

    fun setToken(token: String?) {
        this.token = token
    }

    fun getUserId(): String? = sp.getString(KEY_USER_ID, null)

    fun setUserId(userId: String?) {
        sp.edit().putString(KEY_USER_ID, userId).apply()
    }

    var imId: String?
        @JvmName("imId") get() = sp.getString(KEY_IM_ID, null)
        @JvmName("imId") set(value) = sp.edit().putString(KEY_IM_ID, value).apply()

    fun setImId(imId: String?) {
        this.imId = imId
    }

    var pushToken: String?
        get() = sp.getString(KEY_PUSH_TOKEN, null)
        set(value) = sp.edit().putString(KEY_PUSH_TOKEN, value).apply()

    /**
     * False until the guide has been shown once.
     */
    fun isFirst(): Boolean = sp.getBoolean(KEY_FIRST, false)

    /**
     * clearAll does not remove this flag, so it survives a logout.
     */
    fun setFirst(first: Boolean) {
        sp.edit().putBoolean(KEY_FIRST, first).apply()
    }

    /**
     * Whether the user agreed to the privacy policy and service agreement.
     */
    fun setProtocol(agreed: Boolean) {
        sp.edit().putBoolean(KEY_PROTOCOL, agreed).apply()
    }

    fun setUserInfo(userInfo: UserInfo?) {
        // A null user is stored as null, which removes the key; otherwise the object is kept as
        // its fastjson JSON string.
        sp.edit().putString(KEY_USER_INFO, userInfo?.let { JSON.toJSONString(it) }).apply()
    }

    fun clearAll() {
        sp.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_USER_ID)
            .remove(KEY_IM_ID)
            .remove(KEY_USER_INFO)
            .apply()
        Login.clear()
    }

    /**
     * The login session: its tokens and whether the user is logged in.
     */
    object Login {
        private const val FILE = "base_login"
        private const val KEY_TOKEN = "token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_LOGIN = "login"

        private val sp: SharedPreferences
            get() = BaseApplication.application.getSharedPreferences(FILE, Context.MODE_PRIVATE)

        /**
         * This uses the same key name as the outer token but lives in another file, so the two
         * tokens are independent values.
         */
        var token: String?
            @JvmName("token") get() = sp.getString(KEY_TOKEN, null)
            @JvmName("token") set(value) = sp.edit().putString(KEY_TOKEN, value).apply()

        fun getToken(): String? = token

        fun setToken(token: String?) {
            this.token = token
        }

        var refreshToken: String?
            @JvmName("refreshToken") get() = sp.getString(KEY_REFRESH_TOKEN, null)
            @JvmName("refreshToken") set(value) = sp.edit().putString(KEY_REFRESH_TOKEN, value).apply()

        fun setRefreshToken(refreshToken: String?) {
            this.refreshToken = refreshToken
        }

        /**
         * The setter is renamed because its default JVM name, setLogin, would clash with setLogin
         * below.
         */
        var isLogin: Boolean
            @JvmName("login") get() = sp.getBoolean(KEY_LOGIN, false)
            @JvmName("login") set(value) = sp.edit().putBoolean(KEY_LOGIN, value).apply()

        fun setLogin(login: Boolean) {
            isLogin = login
        }

        /**
         * Clears every key in base_login at once, so any key added to Login is wiped by clearAll
         * too.
         */
        internal fun clear() {
            sp.edit().clear().apply()
        }
    }
}
