package com.xj.xy51.pharmacist.entity

/**
 * 启动页图片（/shopstore/doctor/banner/list 的一项）
 */
data class SplashEntity(
    var imgUrl: String? = null
)
