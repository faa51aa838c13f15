/*
 * Downloads an apk on a worker thread, saves it in the app's external downloads folder (or its
 * cache folder) and opens the package installer on it. A client binds, reaches the instance
 * through Binder.service and sets its listener, and every listener call is posted to the main
 * thread. The call field marks a download in progress: onBind starts one only while it is null,
 * the worker clears it and onDestroy cancels it.
 */
package com.xj.base.http

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.content.FileProvider
import com.xj.base.listener.CallBackListener
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads the new version's apk (the "apkUrl" extra of the bind) and offers it for install.
 * Progress goes to the listener as CallBack(STATE_LOADING, percent), the end as
 * CallBack(STATE_SUCCESS, 100) and a failure as CallBack(STATE_FAILED, -1).
 */
class UpdateService : Service() {

    companion object {
        const val STATE_LOADING = 0
        const val STATE_SUCCESS = 1
        const val STATE_FAILED = -1
        private const val APK_NAME = "update.apk"
    }

    inner class Binder : android.os.Binder() {
        val service: UpdateService
            get() = this@UpdateService
    }

    private val binder = Binder()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: CallBackListener? = null
    private var call: Call? = null

    fun setUpdateProgressListner1(listener: CallBackListener) {
        this.listener = listener
    }

    override fun onBind(intent: Intent?): IBinder {
        val url = intent?.getStringExtra("apkUrl")
        if (!url.isNullOrEmpty() && call == null) {
            download(url)
        }
        return binder
    }

    override fun onDestroy() {
        // Cancelling makes the worker's execute or read throw, so the worker deletes the partial
        // file and reports STATE_FAILED.
        call?.cancel()
        super.onDestroy()
    }

    private fun download(url: String) {
        // A malformed URL, or a scheme other than http or https, fails here before any thread is
        // started.
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            report(STATE_FAILED, -1)
            return
        }
        val newCall = OkHttpClient().newCall(request)
        // Set before the thread starts, so onDestroy can cancel even a call that has not begun
        // executing.
        call = newCall
        Thread({
            val file = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: cacheDir, APK_NAME)
            try {
                newCall.execute().use { response ->
                    val body = response.body
                    if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code}")
                    // This is minus one when the server sends no length, and then no progress is
                    // reported, only the final success.
                    val total = body.contentLength()
                    file.parentFile?.mkdirs()
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            var done = 0L
                            var percent = -1
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                done += read
                                if (total > 0) {
                                    // Reports only when the whole percent changes: with total
                                    // 2,000,000 and done 30,000, now is 3,000,000 / 2,000,000 = 1.
                                    val now = (done * 100 / total).toInt()
                                    if (now != percent) {
                                        percent = now
                                        report(STATE_LOADING, now)
                                    }
                                }
                            }
                        }
                    }
                }
                // Posted after the streams are closed, so the file is complete when the installer
                // opens it.
                mainHandler.post {
                    listener?.CallBack(STATE_SUCCESS, 100)
                    install(file)
                }
            } catch (e: Exception) {
                file.delete()
                report(STATE_FAILED, -1)
            } finally {
                call = null
            }
        }, "apk-download").start()
    }

    private fun report(state: Int, result: Int) {
        mainHandler.post { listener?.CallBack(state, result) }
    }

    /**
     * Opens the package installer on the downloaded file.
     */
    private fun install(file: File) {
        val uri = try {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for this authority, and a plain file URI is used then.
            FileProvider.getUriForFile(this, "$packageName.base.fileprovider", file)
        } catch (e: IllegalArgumentException) {
            Uri.fromFile(file)
        }
        // NEW_TASK is needed to start an activity from a service, and the read grant lets the
        // installer open the content URI.
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(intent)
    }
}
