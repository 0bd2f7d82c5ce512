package app.callback;

/**
 * Represents a function with seven parameters.
 */
public interface Function7 extends kotlin.Function {
    /**
     * Invokes the function.
     */
    Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7);
}
