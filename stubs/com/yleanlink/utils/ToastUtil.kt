// Stand-in for the com.yleanlink utils library, which no registry serves: short toasts through the
// application context, posted to the main thread when called from another thread.
package com.yleanlink.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.xj.base.BaseApplication

object ToastUtil {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Shows [msg] as a short toast; an empty or null message shows nothing. */
    @JvmStatic
    fun showShort(msg: CharSequence?) {
        if (msg.isNullOrEmpty()) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.getApplication(), msg, Toast.LENGTH_SHORT).show()
        } else {
            mainHandler.post { showShort(msg) }
        }
    }
}
