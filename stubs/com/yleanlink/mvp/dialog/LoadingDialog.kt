// Stand-in for the com.yleanlink mvp library, which no registry serves: a plain dialog with a
// spinner and a message, shown while a request runs.
package com.yleanlink.mvp.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class LoadingDialog(context: Context) : Dialog(context) {

    private val message: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val density = context.resources.displayMetrics.density
        val pad = (16 * density).toInt()
        message = TextView(context).apply {
            setTextColor(Color.WHITE)
            textSize = 15f
            setPadding(pad, 0, 0, 0)
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(Color.argb(0xCC, 0x33, 0x33, 0x33))
                cornerRadius = 8 * density
            }
            addView(ProgressBar(context))
            addView(message)
        }
        setContentView(content)
        window?.setBackgroundDrawable(GradientDrawable().apply { setColor(Color.TRANSPARENT) })
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    /** Shows the dialog with [msg]; nothing happens when its activity is already closing. */
    fun show(msg: String) {
        message.text = msg
        val activity = findActivity(context)
        if (activity != null && (activity.isFinishing || activity.isDestroyed)) return
        if (!isShowing) show()
    }

    /** Hides the dialog if it is showing. */
    fun close() {
        if (isShowing) dismiss()
    }

    private fun findActivity(context: Context): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
