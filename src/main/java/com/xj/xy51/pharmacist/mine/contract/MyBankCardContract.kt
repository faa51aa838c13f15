/*
 * Declares two Model calls, one to fetch and one to update bank card information. Each returns
 * nothing and takes a BaseResponse. The View has callbacks for the loaded CardInfoEntity and for a
 * completed change.
 */
package com.xj.xy51.pharmacist.mine.contract

import com.xj.base.bean.BaseEntity
import com.xj.base.http.BaseResponse
import com.xj.xy51.pharmacist.mine.bean.CardInfoEntity
import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

interface MyBankCardContract  {

    interface Model : IBaseModel {
        //获取银行卡信息
        fun getMyBankCardData(baseResponse: BaseResponse<CardInfoEntity>)

        //设置银行卡信息
        fun putChangeBankCardData(cardInfoEntity: CardInfoEntity, baseResponse: BaseResponse<BaseEntity>)

    }
    interface View : IBaseView {
        //银行卡信息
        fun success(entity: CardInfoEntity)

        //修改成功
        fun changeSuccess()

    }
}
