/*
 * Gives subclass activities a main-thread coroutine scope whose jobs are cancelled when the
 * activity is destroyed.
 */
package me.core.app.im.activity;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * 带协程
 *
 */
public abstract class CoroutineScopeActivity extends DTActivity implements CoroutineScope {
	private final CoroutineScope scope = CoroutineScopeKt.MainScope();

	@Override
	public void onDestroy() {
		// Cancels the scope's job before the base teardown runs.
		CoroutineScopeKt.cancel(this, null);
		super.onDestroy();
	}
	@Override
	public CoroutineContext getCoroutineContext() {
		return scope.getCoroutineContext();
	}
}
