package callback;

/** A Java-written one-argument Kotlin callback, e.g. a (Boolean) -> Unit result listener. */
public interface OneArgCallback extends kotlin.jvm.functions.Function1 {
}
