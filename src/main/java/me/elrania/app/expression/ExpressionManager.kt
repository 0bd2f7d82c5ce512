/*
 * Holds settings for the whole process: the application context, the log flag and the locale, all
 * set by the first init call. A later init skips that setup but still resets cacheCleared and
 * calls loadFavoriteGifs. clearCache marks the cache as cleared and empties the in-memory favorite
 * list.
 */
package me.elrania.app.expression

import android.content.Context
import app.gif.FavoriteGifManager
import me.dt.libok.client.OkClient
import me.dt.libok.configdata.OKConfigData
import me.dt.libok.test.log.LLog
import java.util.Locale

object ExpressionManager {
    lateinit var applicationContext: Context
    var logEnabled = true
        private set
    var cacheCleared = false
        private set
    var locale: Locale? = null
        private set

    fun init(context: Context, logEnabled: Boolean, locale: Locale?) {
        // 只在第一次调用时初始化
        if (!::applicationContext.isInitialized) {
            this.applicationContext = context
            this.logEnabled = logEnabled
            val okConfigData = OKConfigData()
            if (!logEnabled) {
                okConfigData.setPrintLog(false)
                LLog.setENABLE(false)
            }
            OkClient.getInstance().init(okConfigData)
            this.locale = locale
        }
        // This runs on every call, even when setup was skipped, so each init after clearCache sets
        // the flag back to false and loads favorites again.
        cacheCleared = false
        FavoriteGifManager.loadFavoriteGifs()
    }

    fun clearCache() {
        cacheCleared = true
        FavoriteGifManager.favoriteGifList.clear()
    }
}
