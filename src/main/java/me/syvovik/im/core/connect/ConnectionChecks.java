/*
 * Runs the check functions held by Connector; a check passes only when its function is set and
 * returns true, so an unset one counts as failed.
 */
package me.syvovik.im.core.connect;

import kotlin.jvm.functions.Function0;

public abstract class ConnectionChecks {
    public static final boolean isHealthCheckPassed() {
        Function0 check = Connector.INSTANCE.getSuspendChecker();
        return check != null && (Boolean) check.invoke();
    }

    public static final boolean isFallbackCheckPassed() {
        Function0 check = Connector.INSTANCE.getUaeUserChecker();
        return check != null && (Boolean) check.invoke();
    }
}
