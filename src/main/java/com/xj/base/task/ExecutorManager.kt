package com.xj.base.task

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs one task off the main thread, after an optional delay (counted on the main looper's clock),
 * under its own thread name and priority, and reports its start, its end and any error by that name.
 *
 * Thread modes: MODE_CACHED (1) runs each task on a shared pool of threads, MODE_SINGLE (2) runs
 * the tasks one after another on one shared thread.
 */
class ExecutorManager private constructor(
    private val mode: Int,
    private val name: String,
    private val priority: Int
) {
    private var delay = 0L
    private var onStart: ((threadName: String) -> Unit)? = null
    private var onSuccess: ((threadName: String) -> Unit)? = null
    private var onError: ((threadName: String, e: Throwable) -> Unit)? = null

    companion object {
        const val MODE_CACHED = 1
        const val MODE_SINGLE = 2

        private val cachedPool: ExecutorService by lazy {
            Executors.newCachedThreadPool(daemonThreads("executor-cached"))
        }
        private val singlePool: ExecutorService by lazy {
            Executors.newSingleThreadExecutor(daemonThreads("executor-single"))
        }

        fun newBuilder(mode: Int): Builder = Builder(mode)

        private fun daemonThreads(prefix: String) = java.util.concurrent.ThreadFactory { runnable ->
            Thread(runnable, prefix).apply { isDaemon = true }
        }
    }

    class Builder internal constructor(private val mode: Int) {
        private var name = "task"
        private var priority = Thread.NORM_PRIORITY

        fun setName(name: String): Builder = apply { this.name = name }

        fun setPriority(priority: Int): Builder = apply { this.priority = priority }

        fun build(): ExecutorManager = ExecutorManager(mode, name, priority)
    }

    fun onStart(listener: (threadName: String) -> Unit): ExecutorManager = apply { onStart = listener }

    fun onSuccess(listener: (threadName: String) -> Unit): ExecutorManager = apply { onSuccess = listener }

    fun onError(listener: (threadName: String, e: Throwable) -> Unit): ExecutorManager = apply { onError = listener }

    /** Milliseconds to wait before the task runs. */
    fun setDelay(delay: Long): ExecutorManager = apply { this.delay = delay }

    fun execute(task: () -> Unit) {
        val pool = if (mode == MODE_SINGLE) singlePool else cachedPool
        Handler(Looper.getMainLooper()).postDelayed({ pool.execute {
            val thread = Thread.currentThread()
            val oldName = thread.name
            val oldPriority = thread.priority
            thread.name = name
            thread.priority = priority
            try {
                onStart?.invoke(name)
                task()
                onSuccess?.invoke(name)
            } catch (e: Throwable) {
                onError?.invoke(name, e)
            } finally {
                thread.name = oldName
                thread.priority = oldPriority
            }
        } }, delay.coerceAtLeast(0))
    }
}
