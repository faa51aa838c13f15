package com.xj.xy51.pharmacist.article.entity

/**
 * 发布文章时选中的图片
 */
class SelectImgEntity
