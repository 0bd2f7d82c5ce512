package app.resource

import me.elrania.app.expression.util.log.Log

/**
 * classObject is ignored. All messages go to the single shared logger.
 */
object LogUtil2 {
    @JvmStatic
    fun logMessage(classObject: Any?, message: String?) {
        Log.getInstance().getLogger().log(message)
    }

    @JvmStatic
    fun logWithTag(classObject: Any?, tag: String, message: String?) {
        Log.getInstance().getLogger().logWithTag(tag, message)
    }
}
