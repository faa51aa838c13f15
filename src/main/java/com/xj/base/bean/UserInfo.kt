package com.xj.base.bean

/**
 * The pharmacist's profile. medicinerType 1 is a licensed western-medicine pharmacist, 2 a
 * licensed Chinese-medicine one; authenticationStatus 1 means authenticated.
 */
class UserInfo {
    var id: String? = null
    var name: String? = null
    var avatar: String? = null
    var mobile: String? = null
    var medicinerType: Int? = null
    var authenticationStatus: Int? = null
}
