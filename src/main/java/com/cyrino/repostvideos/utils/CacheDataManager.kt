package com.cyrino.repostvideos.utils

import android.content.Context
import android.text.format.Formatter
import java.io.File

/** The app's cache folders: their size and their clearing. */
object CacheDataManager {
    private fun folders(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)

    /** The size of the cache folders, in readable units. */
    fun getTotalCacheSize(context: Context): String =
        Formatter.formatFileSize(context, folders(context).sumOf { size(it) })

    /** Empties the cache folders, keeping the folders themselves. */
    fun clearAllCache(context: Context) = folders(context).forEach { folder ->
        folder.listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun size(file: File): Long = file.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
}
