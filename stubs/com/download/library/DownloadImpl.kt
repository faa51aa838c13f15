// Stand-in for the com.download.library downloader, which no registry serves: a synchronous
// download of one URL to a file with OkHttp. get() returns the file, or throws an IOException when
// the download fails.
package com.download.library

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

class DownloadImpl private constructor(context: Context) {

    private val context: Context = context.applicationContext ?: context
    private var url: String = ""
    private var target: File? = null
    private var uniquePath = true
    private var forceDownload = false
    private var enableIndicator = true
    private var autoOpen = false
    private val headers = LinkedHashMap<String, String>()

    /** The file to write; without it the file goes to the app's cache folder. */
    fun target(file: File) = apply { target = file }

    /** Without a target: name the file after the whole URL (true) or its last path segment. */
    fun setUniquePath(unique: Boolean) = apply { uniquePath = unique }

    /** Download again even when the file is already there. */
    fun setForceDownload(force: Boolean) = apply { forceDownload = force }

    /** Kept for the callers; this stand-in shows no progress indicator. */
    fun setEnableIndicator(enable: Boolean) = apply { enableIndicator = enable }

    /** Kept for the callers; get() returns the file and leaves opening it to the caller. */
    fun autoOpenIgnoreMD5() = apply { autoOpen = true }

    fun url(url: String) = apply { this.url = url }

    /** A header sent with the download request. */
    fun addHeader(key: String, value: String) = apply { headers[key] = value }

    /** Downloads the URL (on the calling thread) and returns the file written. */
    @Throws(IOException::class)
    fun get(): File {
        if (url.isEmpty()) throw IOException("no URL to download")
        val file = target ?: File(File(context.cacheDir, "download"), fileName())
        if (!forceDownload && file.isFile && file.length() > 0) return file
        file.parentFile?.mkdirs()
        val part = File(file.path + ".part")
        val request = Request.Builder().url(url).apply { headers.forEach { (k, v) -> header(k, v) } }.build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            val body = response.body ?: throw IOException("empty reply for $url")
            part.outputStream().use { out -> body.byteStream().copyTo(out) }
        }
        if (file.exists()) file.delete()
        if (!part.renameTo(file)) throw IOException("cannot write $file")
        return file
    }

    private fun fileName(): String {
        val path = url.substringBefore('?').substringBefore('#')
        val last = path.substringAfterLast('/')
        if (!uniquePath && last.isNotEmpty()) return last
        val ext = last.substringAfterLast('.', "").takeIf { it.isNotEmpty() && it.length <= 5 }
        val hash = MessageDigest.getInstance("MD5").digest(url.toByteArray())
            .joinToString("") { "%02x".format(it) }
        return if (ext == null) hash else "$hash.$ext"
    }

    companion object {
        private val client by lazy {
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
        }

        @JvmStatic
        fun getInstance(context: Context) = DownloadImpl(context)

        @JvmStatic
        fun with(context: Context) = DownloadImpl(context)
    }
}
