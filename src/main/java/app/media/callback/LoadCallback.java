/*
 * Callbacks reporting only whether a load succeeded or failed.
 */
package app.media.callback;

public interface LoadCallback {
	void onSuccess();
	void onError();
}
