package com.xj.base.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.util.Locale

/**
 * The size of the app's caches (internal and external cache folders) and their clearing.
 */
object CacheDataManager {

    /**
     * The total size in megabytes with one decimal, e.g. "1.5M".
     */
    fun getTotalCacheSize(context: Context): String {
        val size = cacheDirs(context).sumOf { folderSize(it) }
        return String.format(Locale.US, "%.1fM", size / 1024.0 / 1024.0)
    }

    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context): List<File> {
        val dirs = mutableListOf(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            context.externalCacheDir?.let { dirs.add(it) }
        }
        return dirs
    }

    private fun folderSize(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { folderSize(it) } ?: 0L else file.length()
}
