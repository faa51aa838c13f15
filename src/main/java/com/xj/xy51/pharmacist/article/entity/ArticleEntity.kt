package com.xj.xy51.pharmacist.article.entity

/**
 * 文章（我的文章、草稿、发布页）
 */
data class ArticleEntity(
    var id: String? = null,
    var title: String? = null,
    var content: String? = null,
    var coverImg: String? = null,
    var cateId: String? = null,
    var cateName: String? = null,
    var createTime: String? = null
)
