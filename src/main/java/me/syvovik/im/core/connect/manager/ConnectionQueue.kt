/*
 * Holds Connection objects in a lock-guarded list that only grows at the end, with the newest
 * entry treated as the top. peek and peekFromTop count back from the end, and snapshot returns a
 * copy for iteration outside the lock. Before each add, trim cuts the list down to its last entry
 * once it holds more than 100, so it never exceeds 101 entries.
 */
package me.syvovik.im.core.connect.manager

import me.syvovik.app.im.log.TZLog

class ConnectionQueue(
    tagTail: String
) {
    val tag = "ConnectionQueue.$tagTail"
    /**
     * Oldest first; every read and write locks on this list itself.
     */
    private var connections = ArrayList<Connection>()

    fun add(conn: Connection) {
        val tag = "$tag.add"
        // Trims before taking the lock for the add; both steps lock the same list, so each one is
        // atomic.
        trim()
        synchronized(connections) {
            connections.add(conn)
            TZLog.i(tag, "newAdd=$conn" +
                "; List.size=${connections.size}")
        }
    }

    /**
     * Example with 3 entries: index 0 returns connections[2], index 2 returns connections[0], and
     * 3 or -1 return null.
     */
    fun peekFromTop(indexFromTop: Int): Connection? {
        synchronized(connections) {
            return if (connections.isEmpty() || indexFromTop < 0 || indexFromTop >= connections.size)
                null
            else
                connections[connections.size - (indexFromTop + 1)]
        }
    }

    fun snapshot(): List<Connection> {
        val snapShot = ArrayList<Connection>()
        synchronized(connections) {
            snapShot.addAll(connections)
        }
        return snapShot
    }

    fun peek(): Connection? {
        return peekFromTop(0)
    }

    /**
     * Keeps only the newest entry, so earlier history, including what bestReConnection searches
     * through snapshot, is gone after this.
     */
    fun trim() {
        synchronized(connections) {
            if (connections.size > 100) {
                val keep = connections.last()
                connections.clear()
                connections.add(keep)
            }
        }
    }
}
