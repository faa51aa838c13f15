/*
 * Lets the user hand-draw a signature and saves it on the server. Tapping tvSave writes the
 * SignatureView bitmap as a PNG into the cache directory and uploads it through the OSSService
 * that initView looks up, so initView must run before any save. A loading state starts when the
 * upload subscribes and ends on either upload callback. On upload success, the returned key goes
 * to the presenter. When the presenter reports success, the screen toasts, sets RESULT_OK and
 * finishes.
 */
package com.xj.xy51.pharmacist.mine.view.activity

import android.graphics.Bitmap
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.xj.login_export.entity.OSSEntity
import com.xj.login_export.service.OSSService
import com.xj.xy51.pharmacist.mine.contract.SignatureContract
import com.xj.xy51.pharmacist.mine.databinding.ActivitySignatureBinding
import com.xj.xy51.pharmacist.mine.presenter.SignaturePresenter
import com.yleanlink.mvp.BaseMVPActivity
import com.yleanlink.utils.show
import java.io.File
import java.io.FileOutputStream

/**
 * 电子签名：手写签名 → 存为 PNG → 通过 OSSService 上传 → 用返回的 key 保存签名
 */
class SignatureActivity : BaseMVPActivity<SignaturePresenter, ActivitySignatureBinding>(),
    SignatureContract.View {

    /**
     * Set in initView. If ARouter finds no provider it stays null, and the safe call in
     * saveSignature then skips the upload, so no loading state and no message appear.
     */
    private var ossService: OSSService? = null

    override fun initView(savedInstanceState: Bundle?) {
        setTitleName("电子签名")
        ossService = ARouter.getInstance().navigation(OSSService::class.java)
    }

    override fun obtainData() {
        binding.tvClear.setOnClickListener {
            binding.signatureView.clear()
        }
        binding.tvSave.setOnClickListener {
            saveSignature()
        }
    }

    private fun saveSignature() {
        // The millisecond timestamp gives each save its own file name in the app cache directory.
        val file = File(cacheDir, "signature_${System.currentTimeMillis()}.png")
        // use closes the stream even if compress throws. PNG is lossless, so the quality value of
        // 100 has no effect on the output.
        FileOutputStream(file).use {
            binding.signatureView.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        ossService?.upload(file, "signature", 0, object : OSSService.Callback {
            override fun onSubscribe() {
                // This loading state is closed by afterNetwork in both onSuccess(entity) and
                // onError, so each outcome ends it exactly once.
                beforeNetwork("上传中...")
            }

            override fun onSuccess(url: String) {
            }

            // The key of the uploaded image is what the server stores as the signature.
            override fun onSuccess(entity: OSSEntity) {
                afterNetwork()
                // A null key is passed on as an empty string rather than skipping the save
                // request.
                presenter.saveSignature(entity.key ?: "")
            }

            override fun onError(error: String) {
                afterNetwork()
                show(error)
            }
        })
    }

    /**
     * Called by the presenter once saveSignature succeeds. RESULT_OK only matters to a caller that
     * started this screen for a result.
     */
    override fun success() {
        show("保存成功")
        setResult(RESULT_OK)
        finish()
    }
}
