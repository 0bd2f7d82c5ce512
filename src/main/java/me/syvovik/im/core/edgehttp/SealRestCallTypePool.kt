/*
 * Lends out two fixed command-tag values through a blocking queue of capacity 2, so at most two
 * tags are held at any time. obtainRestCallType blocks until a tag is recycled, and
 * recycleRestCallType returns one to the queue.
 */
package me.syvovik.im.core.edgehttp

import java.util.concurrent.ArrayBlockingQueue

object SealRestCallTypePool {

    private val restCallTypeBlockQueue = ArrayBlockingQueue<Int>(2)
    const val SEAL_REST_CALL_TYPE_1 = 10000

    const val SEAL_REST_CALL_TYPE_2 = 10001

    @Throws(InterruptedException::class)
    fun obtainRestCallType(): Int {
        return restCallTypeBlockQueue.take()
    }

    fun recycleRestCallType(restCallType: Int) {
        // put blocks if the queue is already full, which happens when a tag is returned that was
        // never taken out.
        restCallTypeBlockQueue.put(restCallType)
    }

    val restCallTypes: List<Int> = listOf(
        SEAL_REST_CALL_TYPE_1,
        SEAL_REST_CALL_TYPE_2
    )

    /**
     * Runs after the queue is created, since the queue's declaration comes first, and fills the
     * queue with both tags.
     */
    init {
        restCallTypeBlockQueue.put(SEAL_REST_CALL_TYPE_1)
        restCallTypeBlockQueue.put(SEAL_REST_CALL_TYPE_2)
    }
}
