/*
 * MVP contract for a recommended-article list, where the view receives RecommendEntity items and
 * the model adds no methods.
 */
package com.xj.xy51.pharmacist.article.contract

import com.xj.xy51.pharmacist.article.entity.RecommendEntity
import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

interface ArticleContract {

    interface View :   IBaseView {
        fun success(list: List<RecommendEntity>)
    }

    interface Model : IBaseModel
}
