package com.xj.xy51.pharmacist.article.entity

/**
 * 推荐文章
 */
data class RecommendEntity(
    var id: String? = null,
    var title: String? = null,
    var coverImg: String? = null,
    var createTime: String? = null
)
