package com.xj.xy51.pharmacist.article.entity

/**
 * 文章分类等 id、名称对
 */
class IdAndNameEntity
