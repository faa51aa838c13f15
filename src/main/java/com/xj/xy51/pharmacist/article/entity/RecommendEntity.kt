package com.xj.xy51.pharmacist.article.entity

/**
 * 推荐文章
 */
class RecommendEntity
