package app.callback;

/**
 * Represents a function with two parameters.
 */
public interface Function2 extends kotlin.Function {
    /**
     * Invokes the function.
     */
    Object invoke(Object p1, Object p2);
}
