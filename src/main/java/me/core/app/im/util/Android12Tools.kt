/*
 * Wraps the exact-alarm permission check and its settings request for Android 12 (S) and later,
 * and supplies PendingIntent flag sets that each include FLAG_IMMUTABLE. The check reads the
 * app-wide instance, while the request needs a caller Context that can start an activity.
 */
package me.core.app.im.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import me.core.app.im.manager.DTApplication

/**
 * Android 12以及之后的版本,方法通用化工具
 */

fun hasRequireAlarmPermission(): Boolean {
    val alarmManager =
        DTApplication.getInstance().getSystemService(Context.ALARM_SERVICE) as? AlarmManager

    // Before S no grant is needed, so older versions return true; on S and later a missing
    // AlarmManager counts as not granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        return alarmManager != null && alarmManager.canScheduleExactAlarms()
    }
    return true
}

fun requireAlarmPermission(context: Context) {
    try {
        // The package URI opens the settings screen on this app's own entry.
        val uri = Uri.parse("package:${context.packageName}")
        context.startActivity(
            Intent(
                Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                uri
            )
        )
    } catch (exception: Exception) {
        // A failed launch is only printed, and the caller gets no signal.
        exception.printStackTrace()
    }
}

val pendingIntentFlagsWithUpdate: Int
    get() {
        return PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    }

val pendingIntentFlags: Int
    get() {

        return PendingIntent.FLAG_IMMUTABLE
    }

val pendingIntentFlagsWithOneShot: Int
    get() {

        return PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
    }

val pendingIntentFlagsWithCancel: Int
    get() {

        return PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
    }
