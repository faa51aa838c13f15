/*
 * Declares empty view and model roles for password editing on top of the base MVP interfaces.
 */
package com.xj.xy51.pharmacist.login.contract

import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

/**
 *
 * @Description:    密码修改管理
 */
interface EditPasswordContract {

    interface View : IBaseView{



    }

    interface Model: IBaseModel{


    }
}
