package com.xj.base.dialog

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.xj.base.R

/**
 * Fills the dialog with the privacy agreement: title, content (its links are clickable) and the
 * tvCancel / tvConfirm buttons, whose clicks go to onClick. Only those buttons close it.
 */
fun MaterialDialog.initPrivacy(title: String, content: CharSequence, onClick: (View?) -> Unit): MaterialDialog {
    customView(R.layout.dialog_base_privacy, noVerticalPadding = true)
    cancelable(false)
    cancelOnTouchOutside(false)
    val view = getCustomView()
    view.findViewById<TextView>(R.id.tvTitle)?.text = title
    view.findViewById<TextView>(R.id.tvContent)?.apply {
        text = content
        movementMethod = LinkMovementMethod.getInstance()
    }
    view.findViewById<View>(R.id.tvCancel)?.setOnClickListener { onClick(it) }
    view.findViewById<View>(R.id.tvConfirm)?.setOnClickListener { onClick(it) }
    return this
}
