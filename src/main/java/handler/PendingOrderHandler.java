package handler;

import callback.Callback;

/** Checks a value given to a binding's "callback" variable. */
public final class PendingOrderHandler {
    public static void check(Object variable) {
        if (variable != null && !(variable instanceof Callback)) {
            throw new ClassCastException(variable.getClass().getName() + " is not a " + Callback.class.getName());
        }
    }
}
