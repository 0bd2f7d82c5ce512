/*
 * Loads the native library once, then passes the app version, log directory and context to native
 * code, initializes it and starts a heartbeat that calls native code every 100 ms on the main
 * looper. init returns early once initialized is true, and that flag is set only when the library
 * loaded, so a failed load lets a later init call try again. Version, logging and context setup
 * happen only after a successful load and before the first heartbeat.
 */
package me.syvovik.app.im

import android.content.Context
import android.os.Handler
import android.os.Looper

import me.syvovik.app.im.log.TZLog
import me.syvovik.app.im.tp.TpClientForJNI

object NativeLoader {
    var loaded: Boolean = false
    var initialized: Boolean = false

    fun initLogging(context: Context) {
        val dir: String = LogPaths.getLogDirectory(context)
        TZLog.initLog(dir, false)
    }

    fun init(applicationContext: Context):Boolean {
        if (initialized) {
            return true
        }
        loaded = loadNativeLibrary()

        if (loaded) {
            setNativeVersion(applicationContext)
            initLogging(applicationContext);

            TpClientForJNI.setContext(applicationContext);
            TpClientForJNI.nativeInit()

            // The first beat runs synchronously, and each run then reposts itself.
            heartBeatTask.run()
        }
        initialized = loaded
        return initialized;
    }

    fun loadNativeLibrary():Boolean {
        return try {
            System.loadLibrary("tzim")
            true
        } catch (e: Throwable) {
            TZLog.e("CPPModule", e.message)
            false
        }
    }

    fun setNativeVersion(context: Context) {
        val info = context.packageManager.getPackageInfo(context.packageName, 0);
        val version = info.versionName;
        // Each dot-separated part keeps only its leading digits, so "1.12.3-beta" gives [1, 12,
        // 3]. A part with no leading digits, or one too large for Short such as "40000", becomes
        // 0. Three zeros are appended so "2" still yields indexes 0..2 as [2, 0, 0].
        val vers = version!!.split(".").map{ it.takeWhile { c -> c.isDigit() }.toShortOrNull() ?: 0.toShort() } + listOf<Short>(0, 0, 0);
        TpClientForJNI.nativeSetCurrentVersion(vers[0], vers[1], vers[2]);
    }

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    // Reschedules itself on the main looper every 100 ms and drives the native heartbeat.
    private class HeartBeatTask(val nativeLoader: NativeLoader) : Runnable {
        private var tag = "CPPModule.heartBeatTask";
        private var lastLogTime = 0L;
        private var heartBeatCount = 0L;
        override fun run() {
            try {
                // Removing pending callbacks first means a repeated run never queues a second
                // chain. Rescheduling happens before the native call, so a throw there still
                // leaves the next beat scheduled.
                mainHandler.removeCallbacks(this);
                mainHandler.postDelayed(this, 100);
                heartBeatCount++;
                TpClientForJNI.nativeHeartbeat(TpClientForJNI.getmPtr());
                val nowTime = System.currentTimeMillis();
                // Logs at most once per 10 s, and the first run always logs because lastLogTime
                // starts at 0.
                if(nowTime - lastLogTime > 1000*10) {
                    TZLog.i(tag, "nowTime=${nowTime} lastLogTime=${lastLogTime} heartBeatCount=${heartBeatCount}");
                    lastLogTime = nowTime;
                }
            } catch (error:Throwable) {
                error.printStackTrace();
                TZLog.i(tag, "heartBeatTask Err=${error.message}");
            }
        }
    }
    var heartBeatTask: Runnable = HeartBeatTask(this);
}
