/*
 * Instrumentation base that records itself in a static field, reads coverage settings from its
 * arguments, then launches the subclass's activity. onCreate builds the intent before calling
 * start(), which runs onStart on a new thread.
 */
package app.instrumentation;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.Objects;

/**
 * Instrumentation that launches the activity returned by {@link #getActivityClass()} in a new task.
 */
public abstract class BaseTestInstrumentation extends Instrumentation {
    public static BaseTestInstrumentation instance;

    public String coverageFile;
    public boolean coverageEnabled = true;
    public final Bundle arguments = new Bundle();
    public Intent launchIntent;

    public abstract Class getActivityClass();

    /**
     * A missing value reads as false; parsing ignores case, so "TRUE" is true.
     */
    public final boolean getBooleanArg(Bundle bundle, String name) {
        String value = bundle.getString(name);
        return value != null && Boolean.parseBoolean(value);
    }

    @Override
    public void onCreate(Bundle bundle) {
        instance = this;
        Objects.toString(bundle);
        super.onCreate(bundle);

        if (bundle != null) {
            // When any arguments are present, coverage becomes false unless "coverage" parses as
            // true; the field's true default holds only for a null bundle.
            coverageEnabled = getBooleanArg(bundle, "coverage");
            coverageFile = bundle.getString("coverageFile");
        }

        launchIntent = new Intent(getTargetContext(), getActivityClass());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        start();
    }

    @Override
    public void onStart() {
        super.onStart();
        Looper.prepare();
        startActivitySync(launchIntent);
    }
}
