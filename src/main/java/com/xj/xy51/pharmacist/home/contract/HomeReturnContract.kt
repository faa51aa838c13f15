/*
 * Declares the MVP pair for a paged prescription list: the model requests a page of entries for a
 * status via a BaseResponse callback, while the view is handed either the entries or an error
 * text.
 */
package com.xj.xy51.pharmacist.home.contract

import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.home.bean.PresBean
import com.xj.xy51.pharmacist.home.bean.PresListBean
import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

interface HomeReturnContract {
    interface Model : IBaseModel {
        fun getListData(
            limit: String,
            page: String,
            status: String,
            baseResponse: BaseResponse<PresListBean>
        )
    }

    interface View : IBaseView {
        fun success(entity: MutableList<PresBean>)
        fun getListError(result: String)
    }
}
