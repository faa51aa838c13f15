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

    /** The file to write; without it the file goes to the app's cache folder. */
    fun target(file: File) = apply { target = file }

    /** Without a target: name the file after the whole URL (true) or its last path segment. */
    fun setUniquePath(unique: Boolean) = apply { uniquePath = unique }

    /** Kept for the callers: this stand-in always downloads, shows no indicator and opens nothing. */
    fun setForceDownload(force: Boolean) = this

    fun setEnableIndicator(enable: Boolean) = this

    fun autoOpenIgnoreMD5() = this

    fun url(url: String) = apply { this.url = url }

    /** Downloads the URL (on the calling thread) and returns the file written. */
    @Throws(IOException::class)
    fun get(): File {
        if (url.isEmpty()) throw IOException("no URL to download")
        val file = target ?: File(File(context.cacheDir, "download"), fileName())
        file.parentFile?.mkdirs()
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            val body = response.body ?: throw IOException("empty reply for $url")
            file.outputStream().use { out -> body.byteStream().copyTo(out) }
        }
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
