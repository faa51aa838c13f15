/*
 * Shows the notification settings screen. initView only sets the title from a string resource, and
 * obtainData does nothing, so the presenter is never called here.
 */
package com.xj.xy51.pharmacist.mine.view.activity

import android.os.Bundle
import com.xj.xy51.pharmacist.mine.R
import com.xj.xy51.pharmacist.mine.contract.NoticeSetContract
import com.xj.xy51.pharmacist.mine.databinding.ActivityNoticeSetBinding
import com.xj.xy51.pharmacist.mine.presenter.NoticeSetPresenter
import com.yleanlink.mvp.BaseMVPActivity

/**
 *
 *
 * @description 通知设置
 */
class NoticeSetActivity: BaseMVPActivity<NoticeSetPresenter,ActivityNoticeSetBinding>(), NoticeSetContract.View {

    override fun initView(savedInstanceState: Bundle?) {
        setTitleName(getString(R.string.mine_txt_tongzhishezhi))
    }

    override fun obtainData() {

    }

}
