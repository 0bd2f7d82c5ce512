/*
 * Routes messages to the current logger: logMessage sends null as an empty string, and logWithTag
 * passes the tag and message.
 */
package app.resource

import me.elrania.app.expression.util.log.Log

object LogUtil2 {
    @JvmStatic
    fun logMessage(classObject: Any?, message: String?) {
        Log.INSTANCE.currentLogger().log(message.orEmpty())
    }

    @JvmStatic
    fun logWithTag(classObject: Any?, tag: String, message: String?) {
        Log.INSTANCE.currentLogger().printLog(tag, message)
    }
}
