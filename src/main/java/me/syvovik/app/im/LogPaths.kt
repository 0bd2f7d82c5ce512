/*
 * Builds timestamped log file names and resolves the log directory, preferring app-specific
 * external storage and falling back to internal storage.
 */
package me.syvovik.app.im

import android.content.Context

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogPaths {

    @JvmStatic
    fun createLogFileName(indexed:Boolean):String {
        val formatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        var date = formatter.format(Date());

        // Indexed names end in "_0.log" and plain ones in ".log", both after a US-locale
        // second-resolution timestamp.
        if(indexed) date = "${date}_0";
        date = "${date}.log"
        return date;
    }

    @JvmStatic
    fun getLogDirectory(applicationContext: Context): String {
        var dir = applicationContext.getExternalFilesDir(null)?.absolutePath ?: applicationContext.filesDir.absolutePath;
        // The trailing slash lets callers append a file name directly.
        dir = "${dir}/log/";
        return dir;
    }
}
