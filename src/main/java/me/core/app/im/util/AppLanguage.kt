/*
 * Derives an upper-case country code from the language the user picked in the app, or from the
 * device locale when the stored value is 0.
 */
package me.core.app.im.util

import java.util.Locale
import me.core.app.im.manager.DTApplication

object AppLanguage {

    private val appSystemLanguage: Int
        get() = SharedPreferenceUtilSwitchLanguage.getCurrentLanguage(DTApplication.getInstance())

    private val useDeviceSystemLanguage: Boolean
        get() = appSystemLanguage == 0

    /**
     * Maps the stored index to a code, so 3 gives "FR"; any unlisted value falls back to "EN", and
     * 0 never reaches here because isoCC uses the locale for it.
     */
    private fun toIsoCC(sysLang: Int): String {
        return when (sysLang) {
            1 -> "EN"
            2 -> "ES"
            3 -> "FR"
            4 -> "PT"
            5 -> "TR"
            6 -> "CN"
            7 -> "TW"
            8 -> "HK"
            else -> "EN"
        }
    }

    val isoCC: String
        get() {
            if (useDeviceSystemLanguage) {
                return Locale.getDefault().country
            } else {
                return toIsoCC(appSystemLanguage)
            }
        }
}
