package com.xj.xy51.pharmacist.article.entity

/**
 * 文章（我的文章、草稿、发布页）
 */
class ArticleEntity
