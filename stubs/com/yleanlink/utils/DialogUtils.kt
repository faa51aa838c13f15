// Stand-in for the com.yleanlink utils library, which no registry serves: a dialog made from a
// layout, placed with a gravity, a width as a share of the screen and an optional window
// animation. The caller shows it.
package com.yleanlink.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window

object DialogUtils {

    /**
     * @param widthRatio the dialog's width as a share of the screen width (0 or less: as wide as
     * its layout)
     * @param anim a window animation style, 0 for none
     */
    @JvmStatic
    fun onCreateDialog(
        activity: Activity,
        layout: Int,
        cancelable: Boolean,
        gravity: Int,
        widthRatio: Float,
        anim: Int
    ): Dialog {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(gravity)
            val width = if (widthRatio > 0f) {
                (activity.resources.displayMetrics.widthPixels * widthRatio).toInt()
            } else {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (anim != 0) window.setWindowAnimations(anim)
        }
        return dialog
    }
}
