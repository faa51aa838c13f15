/*
 * Shows a centered dialog where the pharmacist can load their signature image on demand, then
 * close it and report the signature URL to a listener. show() builds the dialog from a layout and
 * wires three views: the sign text fetches signature info through SignInfoPresenter, stores the
 * URL in imgSign and displays it, while cancel and confirm both dismiss and pass imgSign to
 * onDismiss.
 */
package com.xj.xy51.pharmacist.home.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import com.xj.base.presenter.SignInfoPresenter
import com.xj.xy51.pharmacist.home.R
import com.yleanlink.utils.DialogUtils
import com.yleanlink.utils.GlideUtils
import com.yleanlink.utils.show

class PharmacistSignDialog(mContext: Context) {
    /**
     * Cast to Activity in show(), so the dialog must be created with an Activity context.
     */
    var mContext: Context? = mContext
    var dialog: Dialog? = null
    var onClickListener: OnClickListener? = null
    /**
     * URL from the last successful signature fetch; it keeps its initial value if the sign text
     * was never tapped or every fetch failed.
     */
    var imgSign: String = ""

    interface OnClickListener {
        fun onDismiss(result: String)
    }

    fun setOnClickListener1(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * 显示弹框
     */
    fun show() {

        dialog = DialogUtils.onCreateDialog(
            mContext as Activity, R.layout.dialog_pharmacist_sign, false,
            Gravity.CENTER, 0.5f, 0
        )
        val tvCancel = dialog?.findViewById<TextView>(R.id.tv_cancel)
        val tvSure = dialog?.findViewById<TextView>(R.id.tv_sure)
        val tvSign = dialog?.findViewById<TextView>(R.id.tv_sign)
        val imgPharSignature = dialog?.findViewById<ImageView>(R.id.img_pharSignature)
        // Each tap builds a new presenter and fetches again, so a later result overwrites imgSign
        // and the shown image.
        tvSign?.setOnClickListener {
            SignInfoPresenter(mContext as Activity).apply {
                setFace1(object : SignInfoPresenter.GetFace {
                    override fun getSignInfoSuc(isSign: Boolean, signUrl: String) {
                        imgSign = signUrl
                        imgPharSignature?.let { it1 ->
                            GlideUtils.showImg(it1, signUrl, R.drawable.default_img)
                        }
                    }
                    override fun getSignInfoFailed(result: String) {
                        result.show()
                    }
                })
                getSignInfo()
            }
        }
        // Cancel and confirm behave the same: both dismiss and hand the listener whatever imgSign
        // currently holds.
        tvCancel?.setOnClickListener {
            dialog?.dismiss()
            onClickListener?.onDismiss(imgSign)
        }
        tvSure?.setOnClickListener {
            dialog?.dismiss()
            onClickListener?.onDismiss(imgSign)
        }
        dialog?.show()
    }
}
