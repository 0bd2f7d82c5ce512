package me.core.app.im.phonenumber.nodisturb.helper

import com.google.gson.Gson
import me.core.app.im.util.SPUtils
import me.syvovik.app.im.log.TZLog

object DoNotDisturbHelper {
    private val preferences =
        SPUtils.getSharedPreferences("phonenumber.nodisturb.helper.DoNotDisturbHelper")
    /**
     * Once loaded, the map is served from memory and preferences are not read again.
     */
    private var cache: MutableMap<String, Boolean>? = null

    private fun getDoNotDisturbConfig(): MutableMap<String, Boolean>? {
        cache?.let { return it }
        val json = preferences.getString("doNotDisturbConfig", "")

        // Missing or unparseable JSON yields null without filling the cache, so the next call
        // reads preferences again.
        if (json.isNullOrEmpty()) { // Make sure JSON is not null or empty
            return null
        }

        try {
            val type = DoNotDisturbConfigType().type
            cache = Gson().fromJson(json, type)
            return cache
        } catch (e: Exception) {
            // Handle JSON parsing error
            return null
        }

    }


    /**
     * Checks if "Do Not Disturb" mode is enabled for a given phone number.
     *
     * @param phoneNumber The phone number to check.
     * @return `true` if "Do Not Disturb" is enabled for the given phone number, `false` otherwise.
     */
    fun isDoNotDisturbOpen(phoneNumber: String?): Boolean {
        if (phoneNumber.isNullOrEmpty()) return false
        if (getDoNotDisturbConfig() == null) {
            return false
        }
        TZLog.i("DoNotDisturbHelper", "isDoNotDisturbOpen phoneNumber=$phoneNumber, doNotDisturbConfig=${getDoNotDisturbConfig()}")
        // An unknown number and a stored false both give false.
        return getDoNotDisturbConfig()!![phoneNumber] == true
    }

    /**
     * Sets the "Do Not Disturb" configuration for all phone numbers.
     *
     * @param config The configuration map to be set.
     */
    fun setDoNotDisturbConfig(config: MutableMap<String, Boolean>?) {
        // The cache updates at once, while apply() writes to disk in the background.
        cache = config
        preferences.edit().putString("doNotDisturbConfig", Gson().toJson(config)).apply()
    }

    /**
     * Updates the "Do Not Disturb" configuration for a specific phone number.
     *
     * @param phoneNumber The phone number for which the configuration is to be updated.
     * @param isOpen `true` to enable "Do Not Disturb" for the given phone number, `false` to disable it.
     */
    fun setDoNotDisturbOpen(phoneNumber: String?, isOpen: Boolean) {
        if (phoneNumber.isNullOrEmpty()) return
        // Seeds an empty map so the lookups below get a non-null cache.
        if (getDoNotDisturbConfig() == null) {
            setDoNotDisturbConfig(mutableMapOf())
        }
        TZLog.i("DoNotDisturbHelper", "updateDoNotDisturbOpen phoneNumber=$phoneNumber, isOpen=$isOpen")
        // Edits the cached map in place, then persists the whole map.
        getDoNotDisturbConfig()!![phoneNumber] = isOpen
        setDoNotDisturbConfig(getDoNotDisturbConfig())
        TZLog.d("DoNotDisturbHelper", "updateDoNotDisturbOpen doNotDisturbConfig=${getDoNotDisturbConfig()}")
    }
}
