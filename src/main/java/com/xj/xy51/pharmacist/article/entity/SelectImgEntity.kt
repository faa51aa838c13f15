package com.xj.xy51.pharmacist.article.entity

/**
 * 发布文章时选中的图片：本地路径，上传后的 key 与地址
 */
data class SelectImgEntity(
    var path: String? = null,
    var key: String? = null,
    var url: String? = null
)
