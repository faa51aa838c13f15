package com.xj.base.dialog

import android.content.Context

/**
 * Tells the pharmacist why the account cannot be used; it cannot be dismissed other than by its
 * button, which reports 1.
 */
class AuthTipsDialog(context: Context, message: String) :
    BaseTipsDialog("提示", message, "我知道了", null) {

    interface OnClickListener {
        fun onClick(type: Int)
    }

    private var onClickListener: OnClickListener? = null

    init {
        isCancelable = false
    }

    fun setOnClickListener1(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    override fun onButton(type: Int) {
        onClickListener?.onClick(type)
    }
}
