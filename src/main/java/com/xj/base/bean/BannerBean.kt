package com.xj.base.bean

/**
 * One banner: its image and the address it links to.
 */
class BannerBean {
    var id: String? = null
    var title: String? = null
    var imgUrl: String? = null
    var url: String? = null
}
