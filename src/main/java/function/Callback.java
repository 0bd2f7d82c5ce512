package function;

/** An action with no argument, run later (invoke's result is ignored by callers that need none). */
public interface Callback {
    Object invoke();
}
