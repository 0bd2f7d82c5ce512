/*
 * Applies the locale held by ExpressionManager to every activity that extends this class when it
 * is created. The locale is written into both the activity's base resources configuration and the
 * application context's configuration. When that locale is null nothing changes.
 */
package me.elrania.app.expression

import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import java.util.Locale

abstract class ExpressionBaseActivity : FragmentActivity() {

    /**
     * Reads ExpressionManager.applicationContext whenever a locale is set, so init must have run
     * before any subclass is created, or the lateinit access throws.
     */
    private fun setLocal() {
        ExpressionManager.locale?.also {
            val activityConfig = baseContext.resources.configuration
            val appConfig = ExpressionManager.applicationContext.resources.configuration
            setLocale(activityConfig, appConfig, it)
            baseContext.resources.updateConfiguration(activityConfig, baseContext.resources.displayMetrics)
            ExpressionManager.applicationContext.resources.also { res ->
                res.updateConfiguration(appConfig, res.displayMetrics)
            }
        }
    }

    private fun setLocale(activityConfig: Configuration, appConfig: Configuration, locale: Locale?) {
        activityConfig.setLocale(locale)
        appConfig.setLocale(locale)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLocal()
    }
}
