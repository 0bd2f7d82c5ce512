/*
 * Records a suppressed exception by calling Throwable.addSuppressed directly on SDK 19 and later,
 * and on non-Android JVMs. Older SDKs use the reflective base implementation.
 */
package throwable.compat

import throwable.util.AbstractSuppressor

public abstract class CompatSuppressor : AbstractSuppressor() {
    object SdkVersionHolder {
        /**
         * Holds the Android SDK_INT or `null` if the current JVM is not an Android device.
         */
        @JvmField
        val sdkVersion: Int? =
            try {
                // Reflection avoids a compile-time reference to android.os.Build. Any failure,
                // such as a missing class on a plain JVM, yields null.
                val versionField = Class.forName("android.os.Build\$VERSION").getField("SDK_INT")
                (versionField.get(null) as? Int)?.takeIf { it > 0 }
            } catch (_: Throwable) {
                null
            }
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    private fun isSdkAtLeast(level: Int): Boolean {
        // A null version counts as meeting any level: a plain JVM goes direct, while SDK 18 takes
        // the super path.
        return SdkVersionHolder.sdkVersion?.let { it >= level } ?: true
    }
}
