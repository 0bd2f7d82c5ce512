package app.callback;

/**
 * Represents a function with zero parameters.
 */
public interface Function0 extends kotlin.Function {
    /**
     * Invokes the function.
     */
    Object invoke();
}
