/*
 * Pairs a failure message with the exception behind it, which may be null.
 */
package me.syvovik.im.core.edgehttp

class DataLoadFailedReason(val message: String, val errorException: Exception?) {
}
