package com.xj.base.dialog

import android.content.Context

/**
 * Offers a new version with its change log: 1 updates now, 0 puts it off.
 */
class VersionUpdateDialog(context: Context, changeLog: String) :
    BaseTipsDialog("发现新版本", changeLog, "立即更新", "以后再说") {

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
