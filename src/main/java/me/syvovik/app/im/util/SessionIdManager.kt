/*
 * Holds one random UUID string as the current session id, created when the object is first
 * accessed and replaced only by renewSessionId.
 */
package me.syvovik.app.im.util

import java.util.UUID

object SessionIdManager {
    private var sessionId = generateSessionId()

    fun getSessionId():String {
        return sessionId;
    }

    fun renewSessionId() {
        sessionId = generateSessionId()
    }

    fun generateSessionId(): String {
        val uuid = UUID.randomUUID()
        return uuid.toString()
    }
}
