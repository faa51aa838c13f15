/*
 * Declares the MVP pair for a paged prescription list: the model asks for one page at a given
 * status through a BaseResponse callback, and the view gets the list entries or an error string.
 */
package com.xj.xy51.pharmacist.home.contract

import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.home.bean.PresBean
import com.xj.xy51.pharmacist.home.bean.PresListBean
import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

interface HomePassedContract {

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
