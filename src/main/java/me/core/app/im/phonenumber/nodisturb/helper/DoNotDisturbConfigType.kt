/*
 * Captures MutableMap<String, Boolean> as a runtime type that Gson can parse JSON into.
 */
package me.core.app.im.phonenumber.nodisturb.helper

import com.google.gson.reflect.TypeToken

class DoNotDisturbConfigType : TypeToken<MutableMap<String, Boolean>>()
