package app.callback;

/**
 * Represents a function with one parameter.
 */
public interface Function1 extends kotlin.Function {
    /**
     * Invokes the function.
     */
    Object invoke(Object p1);
}
