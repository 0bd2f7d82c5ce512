package logger

import android.util.Log

/** Log lines of the billing library, written through android.util.Log. */
object AppLogger {
    private const val TAG = "GPBilling"

    fun log(msg: String) {
        Log.i(TAG, msg)
    }

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun error(tag: String, e: Throwable) {
        Log.e(tag, Log.getStackTraceString(e))
    }
}
