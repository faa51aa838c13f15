package com.xj.base.utils

import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.TextView

/**
 * Swaps a text or a hint and fades the view in.
 */
object AnimationUtil {
    private const val DURATION = 300L

    fun showAlphaAnimation(view: TextView, text: String) {
        view.text = text
        fadeIn(view)
    }

    fun showHintAlphaAnimation(view: TextView, hint: String) {
        view.hint = hint
        fadeIn(view)
    }

    private fun fadeIn(view: View) {
        view.startAnimation(AlphaAnimation(0f, 1f).apply { duration = DURATION })
    }
}
