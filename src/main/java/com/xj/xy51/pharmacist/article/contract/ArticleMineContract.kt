/*
 * MVP contract for the mine article list, where the view receives loaded ArticleEntity items and a
 * delete-success signal.
 */
package com.xj.xy51.pharmacist.article.contract

import com.xj.xy51.pharmacist.article.entity.ArticleEntity
import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

interface ArticleMineContract {

    interface View :   IBaseView {
        fun success(list: List<ArticleEntity>)
        fun deleteSuccess()
    }

    interface Model : IBaseModel
}
