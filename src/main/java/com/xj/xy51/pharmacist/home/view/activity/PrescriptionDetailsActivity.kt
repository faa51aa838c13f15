/*
 * Shows one prescription, fetched by the id from the launching intent, and lets a pharmacist
 * reject it with a reason or approve it. Button clicks call the presenter's PresCheck, and
 * presCheckSuccess reloads the details. For an approval whose reply carries the success code,
 * presCheckSuccess also asks the presenter for a signing URL, which signSuccess opens in
 * FdadaSignWeb2. The fdadaSign flag then makes onResume call hasSign instead of refetching, and
 * hasSignSuccess reloads the details. success redraws the screen from a PrescDetailsBean, choosing
 * sections by its status and presType, while isActionSuc and setResult tell the caller whether any
 * check or signing step went through.
 */
package com.xj.xy51.pharmacist.home.view.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.xj.base.view.MyLayoutManager
import com.xj.base.web.FdadaSignWeb2
import com.xj.xy51.pharmacist.home.R
import com.xj.xy51.pharmacist.home.adapter.PrescDetailsXyDrugsAdapter
import com.xj.xy51.pharmacist.home.adapter.PrescDetailsZyDrugsAdapter
import com.xj.xy51.pharmacist.home.bean.PrescDetailsBean
import com.xj.xy51.pharmacist.home.contract.PrescriptionDetailsContract
import com.xj.xy51.pharmacist.home.databinding.ActivityPrescriptionDetailsBinding
import com.xj.xy51.pharmacist.home.dialog.PharmacistSignDialog
import com.xj.xy51.pharmacist.home.presenter.PrescriptionDetailsPresenter
import com.yleanlink.mvp.BaseMVPActivity
import com.yleanlink.network.HttpManager
import com.yleanlink.utils.GlideUtils
import com.yleanlink.utils.ToastUtil
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

/**
 * Implements the contract View so the presenter can call back into success, presCheckSuccess,
 * signSuccess and hasSignSuccess, and handles its own button clicks through onClick.
 */
@RuntimePermissions
class PrescriptionDetailsActivity : BaseMVPActivity<PrescriptionDetailsPresenter, ActivityPrescriptionDetailsBinding>(),
    PrescriptionDetailsContract.View, View.OnClickListener {
    /**
     * Becomes true once the signing page has been opened and stays true for the rest of this
     * activity, so every later onResume checks the signature state instead of plainly refetching
     * details.
     */
    private var fdadaSign = false
    /**
     * Decides the result code: back returns 101 after a successful check or signing request,
     * otherwise 0. A later failure leaves it set, as the check is saved.
     */
    private var isActionSuc = false
    /**
     * The prescription id taken from the intent's "id" extra; every presenter call in this screen
     * sends it.
     */
    private var idStr = ""
    /**
     * Holds the result string handed back by PharmacistSignDialog, which is then shown in
     * imgPharSignature.
     */
    private var signPath = ""
    /**
     * The address opened in PdfActivity; it is filled from imgUrl, and a null imgUrl keeps
     * whatever value it had before.
     */
    private var url = ""
    /**
     * Records which check was sent last, 3 for reject and 2 for approve, so presCheckSuccess knows
     * whether to go on to signing.
     */
    private var status = 3
    override fun obtainData() {
    }

    /**
     * Runs on first show and again on return from the signing page; idStr must already hold the id
     * from getExtraData.
     */
    override fun onResume() {
        super.onResume()
        if (fdadaSign) {
            presenter.hasSign(idStr)
        } else {
            presenter.getPresDetails(idStr)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        val title = getString(R.string.home_txt_chufang_details)
        setTitleName(title)
        initClick()
        getExtraData()
        // PermissionsDispatcher generates this call from the @NeedsPermission method below,
        // running applyCamera once CAMERA is granted and onCameraDenied if it is refused.
        applyCameraWithPermissionCheck()
        ibBarBack.setOnClickListener {
            if(isActionSuc){
                setResult(101,intent)
                finish()
            }else{
                setResult(RESULT_CANCELED,intent)
                finish()
            }
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    fun applyCamera() {

    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    fun onCameraDenied() {
    }



    /**
     * Leaves idStr empty when the intent carries no extras at all.
     */
    private fun getExtraData() {
        val bundle = intent.extras
        if (bundle != null) {
            idStr = bundle.getString("id").toString()

        }
    }

    private fun initClick() {
        binding.tvYaoshiSign.setOnClickListener(this)
        binding.tvBohui.setOnClickListener(this)
        binding.tvTongguo.setOnClickListener(this)
        binding.seeBigimg.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so such a click does nothing.
        when (v?.id) {
            R.id.tv_yaoshi_sign -> {
                val signatureDialog =
                    PharmacistSignDialog(activity)
                // The dialog's dismiss result both updates signPath and previews it in the
                // signature image view.
                signatureDialog.setOnClickListener1(object : PharmacistSignDialog.OnClickListener {
                    override fun onDismiss(result: String) {
                        signPath = result
                        GlideUtils.showImg(binding.imgPharSignature,signPath, R.drawable.default_img)
                    }
                })
                signatureDialog.show()
            }
            R.id.tv_bohui -> {
                val msg = binding.edtBohuiResion.text.toString()
                // status is set to 3 before the reason check, so it reads 3 even when the
                // empty-reason toast stops the request.
                status = 3
                // With an empty reason nothing is sent to the presenter; the toast asks the user
                // to enter one.
                if (msg.isEmpty()) {
                    ToastUtil.showShort("请输入驳回原因")
                    return
                }
                presenter.PresCheck(idStr, msg, "3")
            }
            R.id.tv_tongguo -> {
                // Approval sends an empty reason with code "2"; after the check, presCheckSuccess
                // uses status 2 to continue to signing.
                status = 2
                presenter.PresCheck(idStr,"", "2")
            }
            R.id.see_bigimg ->{
                // url stays empty until a details load has supplied imgUrl, so tapping before that
                // only shows the toast.
                if(url.isNotEmpty()){
                    startActivity(Intent(activity, PdfActivity::class.java).putExtra("url", url))
                }else{
                    ToastUtil.showShort("后台返回的url为null")
                }
            }
        }

    }

    /**
     * Redraws the screen on every details load: first load, after a check and after signing. Some
     * views are only shown or hidden for certain statuses and otherwise keep whatever an earlier
     * call set.
     */
    override fun success(entity: PrescDetailsBean) {
        entity.imgUrl?.let { url = it }
        binding.tvStatus.text = "待审核"
        // Status 1 is pending, 2 passed and 3 rejected; any other value keeps only the default
        // pending text set just above.
        when (entity.status) {
            1 -> {
                binding.tvStatus.text = "待审核"
                binding.llayoutChufangshenhe.visibility = View.VISIBLE
                binding.llayoutTips.visibility = View.GONE
                binding.tvPharName.visibility = View.GONE
                binding.tvShenhejieguo.visibility = View.GONE
            }
            2 -> {
                binding.tvStatus.text = "已通过"
                if (!entity.pharSignature.isNullOrEmpty()) {
                    GlideUtils.showImg(binding.imgPharSignature,entity.pharSignature,R.drawable.default_img)
                    binding.llayoutYaoshiSign.visibility = View.VISIBLE
                } else {
                    binding.llayoutYaoshiSign.visibility = View.GONE
                }

                binding.llayoutChufangshenhe.visibility = View.VISIBLE
                binding.llayoutBohuiReason.visibility = View.GONE
                binding.tvShenhejieguo.text = "审核结果：通过"
                binding.tvPharName.text = "审核药师：${entity.pharName}"
                binding.tvBohui.visibility = View.GONE
                binding.tvTongguo.visibility = View.GONE
                binding.tvPharName.visibility = View.VISIBLE
                binding.tvShenhejieguo.visibility=View.VISIBLE
            }
            // The saved reason fills the reason field, which is then locked and its buttons
            // hidden, so a rejected prescription cannot be checked again from here.
            3 -> {
                binding.tvStatus.text = "不通过"
                binding.llayoutChufangshenhe.visibility = View.VISIBLE
                binding.tvShenhejieguo.text = "审核结果：不通过"
                binding.edtBohuiResion.setText(entity.reason+" ")
                binding.edtBohuiResion.setEnabled(false)
                binding.tvBohui.visibility = View.GONE
                binding.tvPharName.text = "审核药师：${entity.pharName}"
                binding.tvTongguo.visibility = View.GONE
                binding.tvPharName.visibility=View.VISIBLE
                binding.tvShenhejieguo.visibility=View.VISIBLE
            }
        }
        // Runs for every status, so the pharmacist signature row ends up shown exactly when
        // pharSignature is non-empty.
        if (!entity.pharSignature.isNullOrEmpty()) {
            GlideUtils.showImg(binding.imgPharSignature,entity.pharSignature,R.drawable.default_img)
            binding.llayoutYaoshiSign.visibility = View.VISIBLE
        } else {
            binding.llayoutYaoshiSign.visibility = View.GONE
        }

        if (!entity.plfPharSignature.isNullOrEmpty()) {
            binding.llayoutYaodianYaoshi.visibility = View.VISIBLE
            GlideUtils.showImg(binding.imgYaodianYaoshi,entity.plfPharSignature,R.drawable.default_img)
        } else {
            binding.llayoutYaodianYaoshi.visibility = View.GONE
        }
        // For statuses 1 and 2, a non-empty pharName replaces the reviewer line set earlier. For
        // status 3, the text from that branch stays.
        if (entity.status == 2 || entity.status == 1) {
            if (!entity.pharName.isNullOrEmpty()) {
                binding.tvPharName.text = "审核药师： " + entity.pharName
            }
        }

        binding.tvDoctorName.text = entity.doctorName.toString()
        entity.openTime?.let {
            binding.tvPrescOpenTime.text = "处方开具时间：$it"
        }
        entity.code?.let {
            binding.tvPrescCode.text = "处方编号：$it"
        }
        val sb = StringBuilder()
        entity.patientName?.let {
            sb.append(it)
        }
        // Sex "1" appends the male label; any other non-null value appends the female label.
        entity.patientSex?.let {
            if (it == "1") {
                sb.append("  男")
            } else {
                sb.append("  女")
            }
        }
        entity.patientAge?.let {
            sb.append("   ${it}岁")
        }
        entity.patientPhone?.let {
            sb.append("   $it")
        }
        binding.tvPatientInfo.text = sb.toString()


        // Each optional history field adds its own line only when present. For example, just
        // allergicHistory and isSmoking = false give two lines, and the text shown is the joined
        // result.
        val sb2 = StringBuilder()
        if (!entity.historyContent.isNullOrEmpty()) {
            binding.tvHistoryContent.text = entity.historyContent
            sb2.append("过往病史：${entity.historyContent}\n")
        }
        if (!entity.allergicHistory.isNullOrEmpty()) {
            sb2.append("过敏史：${entity.allergicHistory}\n")
        }
        // The yes/no lines are written only when the nullable flag is set; null skips the line
        // entirely.
        if (entity.isSmoking != null) {
            if (!entity.isSmoking) {
                sb2.append("是否吸烟：" + "否\n")
            } else {
                sb2.append("是否吸烟：" + "是\n")
            }
        }

        if (entity.isDrink != null) {
            if (!entity.isDrink) {
                sb2.append("是否喝酒：" + "否\n")
            } else {
                sb2.append("是否喝酒：" + "是\n")
            }
        }

        if (entity.isDislipidemia != null) {
            if (!entity.isDislipidemia) {
                sb2.append("是否血脂异常：" + "否\n")
            } else {
                sb2.append("是否血脂异常：" + "是\n")
            }
        }
        if (entity.isFeritin != null) {
            if (!entity.isFeritin) {
                sb2.append("是否高血压：" + "否\n")
            } else {
                sb2.append("是否高血压：" + "是\n")
            }
        }
        if (entity.isDiabetes != null) {
            if (!entity.isDiabetes) {
                sb2.append("是否有糖尿病：" + "否\n")
            } else {
                sb2.append("是否有糖尿病：" + "是\n")
            }
        }
        if (!entity.familyhis.isNullOrEmpty()) {
            sb2.append("疾病家族史：${entity.familyhis}\n")
        }
        if (!entity.fpFertility.isNullOrEmpty()) {
            sb2.append("生育状态及计划：${entity.fpFertility}\n")
        }
        // When no field produced a line, the history text falls back to the "none" label.
        if (sb2.isNotEmpty()) {
            binding.tvHistoryContent.text = sb2.toString()
        } else {
            binding.tvHistoryContent.text = "暂无"
        }
        if (!entity.diagnosis.isNullOrEmpty()) {
            binding.tvDiagnosis.text = entity.diagnosis
        } else {
            binding.tvDiagnosis.text = "暂无"
        }

        // The Xy drug list is bound only when child is non-empty; otherwise any adapter from an
        // earlier load stays attached.
        if (!entity.child.isNullOrEmpty()) {
            val adapter = PrescDetailsXyDrugsAdapter(entity.child)
            val layoutManager = MyLayoutManager(activity)
            layoutManager.setScrollEnabled(false) // 设置 RecyclerView 不可滑动
            binding.rvXyDrugs.layoutManager = layoutManager
            binding.rvXyDrugs.adapter = adapter
        }
        if (!entity.doctorAdvice.isNullOrEmpty()) {
            binding.tvDoctorAdvice.text = "医嘱：" + entity.doctorAdvice
            binding.tvDoctorAdvice.visibility = View.VISIBLE
        } else {
            binding.tvDoctorAdvice.visibility = View.GONE
        }
        if (!entity.doctorSignature.isNullOrEmpty()) {
            binding.llayoutDoctor.visibility = View.VISIBLE
            GlideUtils.showImg(binding.imgDoctorSignature,entity.doctorSignature,R.drawable.default_img)
        } else {
            binding.llayoutDoctor.visibility = View.GONE
        }
        // presType 1 shows the Zy section and hides the Xy list; every other value shows the Xy
        // list and hides the Zy section.
        if (entity.presType != 1) {
            binding.llChufangZy.visibility = View.GONE
            binding.rvXyDrugs.visibility = View.VISIBLE
        } else {
            binding.llChufangZy.visibility = View.VISIBLE
            binding.rvXyDrugs.visibility = View.GONE
            if (entity.herbalChild != null) {
                entity.herbalChild.let {
                    if (!it.herbalChildList.isNullOrEmpty()) {
                        val adapter = PrescDetailsZyDrugsAdapter(it.herbalChildList)
                        val layoutManager = MyLayoutManager(activity)
                        layoutManager.setScrollEnabled(false) // 设置 RecyclerView 不可滑动
                        binding.rvZyDrugs.layoutManager = layoutManager
                        binding.rvZyDrugs.adapter = adapter
                    }
                    // dosageForm 1 picks the first form label and any other value picks the
                    // second; frying below works the same way, with 0 picking the first label.
                    val dosageStr = when (it.dosageForm) {
                        1 -> {
                            "颗粒"
                        }
                        else -> {
                            "饮片"
                        }
                    }
                    binding.tvZyjf.text = it.decoctingMethod
                    binding.tvZydw.text = dosageStr
                    binding.tvZysl.text = "付数：${it.dosage}付"
                    binding.tvZypc.text = "频次：${it.frequency}"
                    binding.tvZyff.text = "服法：${it.dosageValue}"
                    val jylx = when (it.frying) {
                        0 -> {
                            "自煎"
                        }
                        else -> {
                            "代煎"
                        }

                    }
                    binding.tvJylx.text = "类型：${jylx}"
                }
            }
        }
    }

    //返回处方是否通过
    override fun presCheckSuccess(result: String) {
        // Marks success and sets result 101 right away, so whichever way the screen closes
        // afterwards, the caller sees that the check was saved.
        isActionSuc = true
        setResult(101,intent)
        presenter.getPresDetails(idStr)
        // A rejection ends after the reload; only an approval moves on to signing.
        if (status == 3) {
            return
        }
        // the typed callback hands an empty result, which parses to null: only the reply's text signs
        val stringJson = JSONObject.parseObject(result)
        // Signing starts only when the parsed reply's code field equals the network layer's
        // success value.
        if (stringJson?.getInteger(HttpManager.codeName) == HttpManager.codeValue) {
            presenter.sign(idStr)
        }
    }

    /**
     * Counts as a successful action even when the URL is empty and the signing page never opens.
     */
    override fun signSuccess(result: String) {
        isActionSuc = true
        if (result.isNotEmpty()) {
            startActivity(Intent(activity, FdadaSignWeb2::class.java).putExtra("url", result))
            // Set after starting the signing page, so returning from it routes onResume to
            // hasSign.
            fdadaSign = true
        } else {
            ToastUtil.showShort("返回的签名url为空")
        }
    }

    /**
     * Reached after hasSign succeeds; reloading lets success show the newly stored signatures.
     */
    override fun hasSignSuccess() {
        presenter.getPresDetails(idStr)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sets result 101 again if any check or signing step succeeded in this screen.
        if(isActionSuc){
            setResult(101,intent)
        }
    }

}
