package callback;

import kotlin.jvm.functions.Function0;

/** A yes/no check asked for on demand; Kotlin code takes it as () -> Boolean. */
public interface BooleanCallback extends Function0<Boolean> {
}
