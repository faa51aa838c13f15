/*
 * Shows a business card, with avatar, name, title and hospital loaded through the presenter, and a
 * QR code that switches between two kinds; the user can share the code or save it. obtainData
 * wires the buttons, radio group and share dialog and then requests the card info. success fills
 * the views and draws the first code from the returned id. qrType is the shared state that decides
 * which bitmap is saved and which type presenter.share receives. Saving goes through
 * saveImgWithPermissionCheck, which calls saveImg directly or after the permission result arrives.
 */
package com.xj.xy51.pharmacist.mine.view.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.PathUtils
import com.gyf.immersionbar.ImmersionBar
import com.xj.base.utils.QrcodeUtil
import com.xj.base.utils.SPUtil
import com.xj.base.utils.shareDialog
import com.xj.xy51.pharmacist.mine.R
import com.xj.xy51.pharmacist.mine.bean.BusinessCardBean
import com.xj.xy51.pharmacist.mine.contract.BusinessCardContract
import com.xj.xy51.pharmacist.mine.databinding.ActivityBusinessCardBinding
import com.xj.xy51.pharmacist.mine.presenter.BusinessCardPresenter
import com.yleanlink.image_glide.GlideUtil
import com.yleanlink.mvp.BaseMVPActivity
import com.yleanlink.utils.show

class BusinessCardActivity : BaseMVPActivity<BusinessCardPresenter, ActivityBusinessCardBinding>(),
    BusinessCardContract.View {

    /**
     * Bitmap for qrType 1; null until loadQrHz has produced one.
     */
    private var hzBitmap: Bitmap? = null
    /**
     * Bitmap for qrType 2; null until loadQrYs has produced one.
     */
    private var ysBitmap: Bitmap? = null

    /**
     * Either 1 or 2, set by the radio group or reset to 1 in success.
     */
    private var qrType = 1
    /**
     * Lazy, so the dialog is created on first use in obtainData, when the activity context is
     * ready.
     */
    private val shareDialog by lazy {
        MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
    }
    /**
     * Starts with the stored user id, or empty if none is stored, until success replaces it with
     * the card's id.
     */
    private var docId: String = SPUtil.getUserId() ?: ""
    private var ysImgUrl = ""
    private var hzImgUrl = ""

    override fun titleLayoutView(): View? = null

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.setStatusBarView(this, binding.viewPadding)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BarUtils.setNavBarColor(this, ContextCompat.getColor(this, R.color.color_26C9DE))
        }
    }

    override fun obtainData() {
        binding.ivbBack.setOnClickListener {
            finish()
        }
        // Each switch rebuilds the chosen bitmap from docId instead of reusing an earlier one.
        binding.topRg.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbPatient -> {
                    qrType = 1
                    loadQrHz(docId)
                }
                R.id.rbDoctor -> {
                    qrType = 2
                    loadQrYs(docId)
                }
            }
        }
        // The first button passes 0 and the second passes 1, each with the current qrType, and the
        // dialog is closed after either.
        shareDialog.shareDialog { weChat, weChatPyq ->
            weChat.setOnClickListener {
                presenter.share(0, qrType)
                shareDialog.dismiss()
            }
            weChatPyq.setOnClickListener {
                presenter.share(1, qrType)
                shareDialog.dismiss()
            }
        }
        binding.tvRight.setOnClickListener {
        }
        binding.btnShare.setOnClickListener {
            shareDialog.show()
        }
        binding.btnSave.setOnClickListener {
            saveImgWithPermissionCheck()
        }
        loadData()
    }

    fun saveImg() {
        // Stays false when the chosen bitmap is null, so the user sees the failure message.
        var saveBmpToSdcard = false
        loading("正在保存中")
        if (1 == qrType) {
            hzBitmap?.let {
                // The current time in milliseconds names the file, so each save writes a new PNG
                // under DCIM/Camera.
                saveBmpToSdcard = QrcodeUtil.saveBmpToSdcard(
                    this,
                    it,
                    PathUtils.getExternalDcimPath() + "/Camera/" + System.currentTimeMillis() + ".png"
                )
            }
        } else {
            ysBitmap?.let {
                saveBmpToSdcard = QrcodeUtil.saveBmpToSdcard(
                    this,
                    it,
                    PathUtils.getExternalDcimPath() + "/Camera/" + System.currentTimeMillis() + ".png"
                )
            }
        }
        // The save call is synchronous, so the dialog closes as soon as it returns.
        dismissLoading()
        if (saveBmpToSdcard) {
            show("保存成功")
        } else {
            show("保存失败")
        }
    }

    fun onDenied() {
        show("权限获取失败，无法存储图片")
    }

    private fun loadData() {
        presenter.getCardInfoData()
    }

    override fun shareSuccess(shareType: Int) {
    }

    override fun success(entity: BusinessCardBean) {
        GlideUtil.loadImage(binding.ivUser, entity.avatar ?: "")
        binding.tvUserName.text = entity.name
        binding.tvUserJobName.text = entity.titleName
        binding.tvUserHospital.text = entity.hospitalName
        // let runs even when id is null, which then becomes an empty string; qrType is reset to 1
        // and the type-1 code is drawn.
        entity.id.let {
            docId = it ?: ""
            qrType = 1
            loadQrHz(docId)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards to the extension function, which saves the image only for request code 0 when
        // every permission was granted.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Regenerates the type-2 bitmap on every call; the shown image changes only if creation
     * returned non-null.
     */
    private fun loadQrYs(doctorIdStr: String) {
        ysImgUrl = "https://share.example/home?id=" + doctorIdStr
        ysBitmap = QrcodeUtil.createQRCodeBitmap(ysImgUrl, 500, 500,
            "UTF-8", "H", "1",
            Color.BLACK, Color.WHITE)
        ysBitmap?.let {
            binding.ivQrCode.setImageBitmap(it)
        }
    }

    /**
     * Regenerates the type-1 bitmap on every call; the shown image changes only if creation
     * returned non-null.
     */
    private fun loadQrHz(doctorIdStr: String) {
        hzImgUrl = "https://share.example/home?id=" + doctorIdStr
        hzBitmap = QrcodeUtil.createQRCodeBitmap(hzImgUrl, 500, 500,
            "UTF-8", "H", "1",
            Color.BLACK, Color.WHITE)
        hzBitmap?.let {
            binding.ivQrCode.setImageBitmap(it)
        }
    }

}
