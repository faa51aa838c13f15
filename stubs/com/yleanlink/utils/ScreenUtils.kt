// Stand-in for the com.yleanlink utils library, which no registry serves: dp to pixels on the
// device's display.
package com.yleanlink.utils

import android.content.res.Resources

object ScreenUtils {

    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
