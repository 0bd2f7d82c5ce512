/*
 * Implements Logger with a fixed tag and makes each print depend on ExpressionManager.logEnabled.
 * printLog wraps the tag and message in a LogAction and hands it to runIfLogEnabled, which invokes
 * it only while the flag is true.
 */
package me.elrania.app.expression.util.log

import me.elrania.app.expression.ExpressionManager

class SystemLog : Logger {
    private var tagValue = "ElraNia"

    override fun getTag(): String {
        return tagValue
    }

    private class LogAction(val tag: String, val msg: String?) : () -> Unit {
        override fun invoke() {
        }
    }

    private class ELogAction(val tag: String, val msg: String?) : () -> Unit {
        override fun invoke() {
        }
    }

    private class ILogAction(val tag: String, val msg: String?) : () -> Unit {
        override fun invoke() {
        }
    }

    private class WLogAction(val tag: String, val msg: String?) : () -> Unit {
        override fun invoke() {
        }
    }

    /**
     * Reads the flag on every call, so toggling logEnabled takes effect on the next print without
     * creating a new logger.
     */
    fun runIfLogEnabled(action: () -> Unit) {
        if (ExpressionManager.logEnabled) {
            action()
        }
    }

    override fun printLog(tag: String, msg: String?) {
        runIfLogEnabled(LogAction(tag, msg))
    }
}
