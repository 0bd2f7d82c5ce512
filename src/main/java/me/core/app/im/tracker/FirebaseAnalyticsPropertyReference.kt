/*
 * Gives Kotlin reflection a handle to one FirebaseAnalyticsHolder's firebaseAnalytics property:
 * get and set go straight to that bound instance, while name, signature and owner describe the
 * property.
 */
package me.core.app.im.tracker

import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound mutable property reference to the holder's firebaseAnalytics property.
class FirebaseAnalyticsPropertyReference(private val holder: FirebaseAnalyticsHolder) : MutablePropertyReference0(holder) {

    override val name: String
        get() = "firebaseAnalytics"

    override fun getSignature(): String {
        // JVM getter descriptor: no arguments, returns FirebaseAnalytics.
        return "getFirebaseAnalytics()Lcom/google/firebase/analytics/FirebaseAnalytics;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(FirebaseAnalyticsHolder::class.java)
    }

    override fun get(): Any? {
        return holder.firebaseAnalytics
    }

    override fun set(value: Any?) {
        // The cast to non-null FirebaseAnalytics throws on null or any other type.
        holder.firebaseAnalytics = value as FirebaseAnalytics
    }
}
