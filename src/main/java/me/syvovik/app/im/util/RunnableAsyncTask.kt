/*
 * Wraps a nullable Runnable as an AsyncTask whose background step runs it, and a null task does
 * nothing.
 */
package me.syvovik.app.im.util

import android.os.AsyncTask

class RunnableAsyncTask(private val task: Runnable?) : AsyncTask<Void?, Void?, Void?>() {
    protected override fun doInBackground(vararg params: Void?): Void? {
        if (task != null) {
            task.run()
        }
        return null
    }
}
