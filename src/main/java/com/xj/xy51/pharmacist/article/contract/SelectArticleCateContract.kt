/*
 * MVP contract for picking an article category, where the view receives a mutable list of
 * IdAndNameEntity options.
 */
package com.xj.xy51.pharmacist.article.contract

import com.xj.xy51.pharmacist.article.entity.IdAndNameEntity
import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

interface SelectArticleCateContract {

    interface View :   IBaseView {
        fun success(list: MutableList<IdAndNameEntity>)
    }

    interface Model : IBaseModel
}
