package com.xj.xy51.pharmacist.mine.view.activity

import android.os.Bundle
import com.xj.xy51.pharmacist.mine.contract.SetNewPasswordContract
import com.xj.xy51.pharmacist.mine.databinding.ActivitySetNewPasswordBinding
import com.xj.xy51.pharmacist.mine.presenter.SetNewPasswordPresenter
import com.yleanlink.mvp.BaseMVPActivity

class SetNewPasswordActivity: BaseMVPActivity<SetNewPasswordPresenter,ActivitySetNewPasswordBinding>(), SetNewPasswordContract.View {

    override fun initView(savedInstanceState: Bundle?) {
        // The title is set to blank.
        setTitleName("")
    }

    /**
     * No data is fetched for this screen.
     */
    override fun obtainData() {

    }


}
