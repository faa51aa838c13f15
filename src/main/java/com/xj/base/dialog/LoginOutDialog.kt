/*
 * Fixes the logout title, message and button texts, and forwards each button's code to the
 * listener set through setOnClickListener1; with no listener set, a press only closes the dialog.
 */
package com.xj.base.dialog

import android.content.Context

/**
 * Asks before logging out: 1 logs out, 0 stays.
 */
class LoginOutDialog(context: Context) : BaseTipsDialog("退出登录", "确定要退出当前账号吗？", "退出", "取消") {

    interface OnClickListener {
        fun onClick(type: Int)
    }

    private var onClickListener: OnClickListener? = null

    fun setOnClickListener1(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    override fun onButton(type: Int) {
        onClickListener?.onClick(type)
    }
}
