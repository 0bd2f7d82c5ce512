/*
 * A lazily created singleton that runs Runnables on the Default coroutine dispatcher and exposes a
 * Handler bound to the main looper for posting back to the UI thread.
 */
package me.syvovik.app.im.util

import android.os.Handler
import android.os.Looper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import me.syvovik.app.im.log.TZLog

class TZAsyncTaskHelper private constructor() {
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    val handler: Handler get() = mainHandler

    // Runs the task in a coroutine; falls back to an AsyncTask if launching fails.
    fun exec(runnable: Runnable?) {
        try {
            // Each call creates a fresh scope, so launched work is tied to no lifecycle and this
            // class never cancels it.
            CoroutineScope(Dispatchers.Default).launch {
                if(runnable != null) runnable.run();
            }
        } catch (e: Throwable) {
            TZLog.e(TAG, "we catch a Kotlin Coroutine Error\uff1a${e.message}");
            // This catch covers only failures to launch, because exceptions thrown by the runnable
            // inside the coroutine do not reach it.
            RunnableAsyncTask(runnable).execute(null, null, null)
        }
    }

    companion object {
        var TAG = "TZAsyncTaskHelper";

        private var instance: TZAsyncTaskHelper? = null

        /**
         * The second null check under the lock makes concurrent first calls create just one
         * instance.
         */
        fun getInstance(): TZAsyncTaskHelper {
            if (instance == null) {
                synchronized(TZAsyncTaskHelper::class.java) {
                    if (instance == null) {
                        instance = TZAsyncTaskHelper()
                    }
                }
            }
            return instance!!
        }
    }
}
