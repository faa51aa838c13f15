package com.xj.base.bean

/**
 * A reply whose data is read as text (an object or array in data arrives as its JSON text).
 */
class BaseEntity {
    var code: Int = 0
    var data: String? = null
}
