/*
 * Supplies one lazily built shared Log whose currentLogger returns the stored logger, else a new
 * SystemLog.
 */
package me.elrania.app.expression.util.log

class Log {
    companion object {
        val INSTANCE: Log by lazy {
            Log()
        }
    }

    private var logger: Logger? = null

    fun currentLogger(): Logger {
        return logger ?: SystemLog()
    }

}
