@file:JvmName("PhoneNumberExtensionsKt")

package app.phonenumber.util

import androidx.annotation.StringRes
import me.core.app.im.manager.DTApplication
import me.syvovik.app.im.log.TZLog

/**
 * The application's string for [resId], or "" when there is no application yet or the id is
 * unknown, so callers building dialogs or plan texts never crash on a missing string.
 */
fun getStringSafely(@StringRes resId: Int): String {
    return try {
        DTApplication.getInstance()?.getString(resId) ?: ""
    } catch (e: Exception) {
        TZLog.e("PhoneNumberExtensions", "getStringSafely $resId failed: $e")
        ""
    }
}
