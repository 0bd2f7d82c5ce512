/*
 * Defines a logger whose default log passes its own tag and the message to printLog.
 */
package me.elrania.app.expression.util.log

interface Logger {
    fun log(msg: String) {
        printLog(getTag(), msg)
    }

    fun getTag(): String

    fun printLog(tag: String, msg: String?)
}
