package app.callback;

/**
 * Represents a function with six parameters.
 */
public interface Function6 extends kotlin.Function {
    /**
     * Invokes the function.
     */
    Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6);
}
