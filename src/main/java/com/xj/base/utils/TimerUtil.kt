package com.xj.base.utils

import android.os.CountDownTimer
import android.widget.TextView
import com.xj.base.R

/**
 * One countdown at a time on the main thread. Each tick reports the whole seconds left, the
 * milliseconds left and false; the end reports 0, 0 and true.
 */
class TimerUtil {
    private var timer: CountDownTimer? = null

    fun timerClick(
        millisInFuture: Long,
        countDownInterval: Long,
        callback: (secondsLeft: Long, millisLeft: Long, finished: Boolean) -> Unit
    ) {
        cancelTimer()
        timer = object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                callback((millisUntilFinished + 999) / 1000, millisUntilFinished, false)
            }

            override fun onFinish() {
                timer = null
                callback(0, 0, true)
            }
        }.start()
    }

    /** The minute after an SMS code was sent: [button] stays disabled and counts down on its text. */
    fun smsCountdown(button: TextView) = timerClick(60 * 1000L, 1000L) { secondsLeft, _, isFinish ->
        button.isEnabled = isFinish
        button.text = if (isFinish) button.context.getString(R.string.login_send_code)
        else button.context.getString(R.string.login_seconds_code, secondsLeft)
    }

    fun cancelTimer() {
        timer?.cancel()
        timer = null
    }
}
