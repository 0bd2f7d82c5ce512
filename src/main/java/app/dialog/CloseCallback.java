/*
 * Declares a single no-argument callback, onCloseClick, for reacting to a close click.
 */
package app.dialog;

public interface CloseCallback {
    public void onCloseClick();
}
