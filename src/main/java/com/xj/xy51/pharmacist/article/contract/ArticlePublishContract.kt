/*
 * MVP contract for publishing an article. The view hears of saves, loaded article details and
 * chosen images. The model picks cover and content images and returns them through callback
 * lambdas.
 */
package com.xj.xy51.pharmacist.article.contract

import com.xj.xy51.pharmacist.article.entity.ArticleEntity
import com.xj.xy51.pharmacist.article.entity.SelectImgEntity
import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

interface ArticlePublishContract {

    interface View : IBaseView {
        fun success()
        fun articleInfoSuccess(entity:ArticleEntity)
        fun selectCoverSuccess(list: List<SelectImgEntity>)
        fun selectContentImgSuccess(list: List<SelectImgEntity>)
    }

    interface Model : IBaseModel {

        fun selectCover(list: (List<SelectImgEntity>) -> Unit)

        fun selectContentImg(type:Int,selectNum:Int, list: (List<SelectImgEntity>) -> Unit)

    }
}
