package app.callback;

/**
 * Represents a function with four parameters.
 */
public interface Function4 extends kotlin.Function {
    /**
     * Invokes the function.
     */
    Object invoke(Object p1, Object p2, Object p3, Object p4);
}
