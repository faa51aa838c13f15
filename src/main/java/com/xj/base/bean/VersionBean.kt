package com.xj.base.bean

/**
 * The latest released version: its name, where to download it and what changed.
 */
class VersionBean {
    var version: String? = null
    var downloadUrl: String? = null
    var changeLog: String? = null
}
