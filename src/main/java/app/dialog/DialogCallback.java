/*
 * Declares start, pause, resume and stop callbacks for a dialog's lifecycle.
 */
package app.dialog;

public interface DialogCallback {
    void onStart();

    void onPause();

    void onResume();

    void onStop();
}
