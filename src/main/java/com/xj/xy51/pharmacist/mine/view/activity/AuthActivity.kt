/*
 * Queries the pharmacist's real-name status through PharRealNameAuthP and shows either a prompt
 * with a button or a certified notice. The button opens WebviewUrlFDD2 with the signing URL kept
 * from the last query. The launcher queries again when that page returns, so the screen refreshes
 * after signing.
 */
package com.xj.xy51.pharmacist.mine.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.xj.base.presenter.PharRealNameAuthP
import com.xj.base.web.WebviewUrlFDD2
import com.xj.xy51.pharmacist.mine.databinding.ActivityAuthBinding
import com.yleanlink.mvp.BaseMVPActivity
import com.yleanlink.mvp.NullObjectPresenter

/**
 * 资质认证（路由 /mine/authActivity）：查询药师实名认证，
 * 200 未认证 → “去认证”打开法大大签署页（返回后重新查询），1001 已认证
 */
class AuthActivity : BaseMVPActivity<NullObjectPresenter, ActivityAuthBinding>(),
    PharRealNameAuthP.OnPharRealNameAuthListener {

    private var pharRealNameAuthP: PharRealNameAuthP? = null
    private var signUrl = ""

    /**
     * Registered as a field so it exists before the activity starts, as the result API requires;
     * the query runs again whatever result comes back.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        pharRealNameAuthP?.pharRealNameAuth()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleName("资质认证")
        pharRealNameAuthP = PharRealNameAuthP(activity)
        pharRealNameAuthP?.setOnGetUserInfoPresenter1(this)
    }

    override fun obtainData() {
        binding.tvAuth.setOnClickListener {
            launcher.launch(Intent(activity, WebviewUrlFDD2::class.java).putExtra("url", signUrl))
        }
        pharRealNameAuthP?.pharRealNameAuth()
    }

    override fun onPharRealNameAuthSuc(result: String, code: Int) {
        // Only code 200 counts as not certified; every other code shows the certified text.
        if (code == 200) {
            // Not certified yet: result is the signing page's URL.
            signUrl = result
            binding.tvAuthStatus.text = "您的账号还未认证签名，请前往认证"
            binding.tvAuth.visibility = View.VISIBLE
        } else {
            binding.tvAuthStatus.text = "您的账号已认证"
            binding.tvAuth.visibility = View.GONE
        }
    }

    override fun onPharRealNameAuthFailed(result: String) {
        binding.tvAuthStatus.text = result
    }
}
