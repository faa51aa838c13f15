/*
 * Shows the pharmacist's stored signature and offers to sign again. Each resume asks the presenter
 * for the signature, and the presenter answers through success with an image URL. Because the
 * request runs on every resume, returning from SignatureActivity refreshes the image even though
 * that screen is started without waiting for a result.
 */
package com.xj.xy51.pharmacist.mine.view.activity

import android.os.Bundle
import android.view.View
import com.xj.xy51.pharmacist.mine.R
import com.xj.xy51.pharmacist.mine.contract.SignatureManagerContract
import com.xj.xy51.pharmacist.mine.databinding.ActivitySignatureManagerBinding
import com.xj.xy51.pharmacist.mine.presenter.SignatureManagerPresenter
import com.yleanlink.mvp.BaseMVPActivity
import com.yleanlink.utils.GlideUtils

/**
 * 我的电子签名：展示已保存的签名，可重新签名
 */
class SignatureManagerActivity :
    BaseMVPActivity<SignatureManagerPresenter, ActivitySignatureManagerBinding>(),
    SignatureManagerContract.View {

    override fun initView(savedInstanceState: Bundle?) {
        setTitleName("电子签名")
    }

    override fun obtainData() {
        binding.tvResign.setOnClickListener {
            // Started without asking for a result; the onResume reload picks up any new signature.
            startActivity(SignatureActivity::class.java)
        }
    }

    /**
     * Loaded on every resume, so a signature made in SignatureActivity shows on return.
     */
    override fun onResume() {
        super.onResume()
        presenter.getDoctorSignature()
    }

    override fun success(imageUrl: String) {
        // An empty URL means the presenter reported no signature, so the hint is shown instead of
        // an image.
        if (imageUrl.isEmpty()) {
            binding.tvNoSignature.visibility = View.VISIBLE
            // Clearing the image stops a signature loaded on an earlier resume from staying on
            // screen.
            binding.ivSignature.setImageDrawable(null)
        } else {
            binding.tvNoSignature.visibility = View.GONE
            GlideUtils.showImg(binding.ivSignature, imageUrl, R.drawable.default_img)
        }
    }
}
