/*
 * Base for platform helpers: subclasses supply a time source and may replace the random generator.
 * Adding suppressed exceptions goes through Throwable methods looked up once by reflection.
 */
package throwable.util

import java.lang.reflect.Method

import kotlin.random.Random
import kotlin.random.asKotlinRandom

abstract class AbstractSuppressor {
    abstract val timeSource: kotlin.time.TimeSource

    /**
     * Creates the [Random] instance used on this platform.
     */
    open fun createRandom(): Random = java.util.Random().asKotlinRandom()

    /**
     * Adds [exception] to the list of suppressed exceptions of [cause].
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // If no matching method was found, the ?. call does nothing and the exception is not
        // recorded.
        SuppressionMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * Both lookups run once, when this object is first accessed, and are shared by every subclass.
     */
    object SuppressionMethods {
        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods

            addSuppressedMethod =
                throwableMethods.firstOrNull {
                    // Matches only an addSuppressed with exactly one Throwable parameter.
                    it.name == "addSuppressed" &&
                        it.parameterTypes.singleOrNull() == Throwable::class.java
                }

            // Matched by name alone; the parameter list is not checked.
            getSuppressedMethod = throwableMethods.firstOrNull { it.name == "getSuppressed" }
        }
    }
}
