package com.xj.base.utils

import android.os.CountDownTimer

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

    fun cancelTimer() {
        timer?.cancel()
        timer = null
    }
}
