package com.xj.base.utils

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.xj.base.R

/**
 * Fills the dialog with the share choices and hands their views (WeChat friends, WeChat moments)
 * to the caller; "取消" closes it.
 */
fun MaterialDialog.shareDialog(choices: (weChat: View, weChatPyq: View) -> Unit): MaterialDialog {
    customView(R.layout.dialog_base_share, noVerticalPadding = true)
    val view = getCustomView()
    view.findViewById<View>(R.id.base_share_cancel)?.setOnClickListener { dismiss() }
    choices(view.findViewById(R.id.base_share_wechat)!!, view.findViewById(R.id.base_share_wechat_pyq)!!)
    return this
}
