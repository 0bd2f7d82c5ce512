/* Stand-in for the native core libtzim: an empty library, so that NativeLoader's
 * System.loadLibrary("tzim") succeeds; the JNI surface is the Java class
 * stubs/me/syvovik/app/im/tp/TpClientForJNI.java. */
