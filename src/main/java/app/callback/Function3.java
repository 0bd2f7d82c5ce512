package app.callback;

/**
 * Represents a function with three parameters.
 */
public interface Function3 extends kotlin.Function {
    /**
     * Invokes the function.
     */
    Object invoke(Object p1, Object p2, Object p3);
}
