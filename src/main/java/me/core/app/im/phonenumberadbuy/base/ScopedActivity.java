/*
 * An activity that is also a coroutine scope, backed by a main-thread MainScope, so coroutines
 * launched on it are cancelled when the activity is destroyed.
 */
package me.core.app.im.phonenumberadbuy.base;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import me.core.app.im.activity.DTActivity;

public abstract class ScopedActivity extends DTActivity implements CoroutineScope {

    private final CoroutineScope scope;

    {
        scope = CoroutineScopeKt.MainScope();
    }

    @Override
    public void onDestroy() {
        // Cancelling before super.onDestroy stops running coroutines before the activity tears
        // down.
        CoroutineScopeKt.cancel(this, (java.util.concurrent.CancellationException) null);
        super.onDestroy();
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }
}
