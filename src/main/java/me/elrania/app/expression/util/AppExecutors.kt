/*
 * Supplies three executors: a single-thread one for disk work, a three-thread pool for network
 * work, and one that posts to the main thread through a Handler. Callers normally share instance,
 * which is created lazily on first access.
 */
package me.elrania.app.expression.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Global executor pools for the whole application.
 */
class AppExecutors(
    val diskIO: Executor = Executors.newSingleThreadExecutor(),
    val networkIO: Executor = Executors.newFixedThreadPool(3),
    val mainThread: Executor = MainThreadExecutor()
) {

    /**
     * Executor that posts on the main thread.
     */
    class MainThreadExecutor : Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            handler.post(command)
        }

    }

    companion object {
        private val instanceLazy = lazy {
            AppExecutors()
        }
        val instance: AppExecutors by instanceLazy

    }

}
