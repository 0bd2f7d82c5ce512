/*
 * Receives a dialog's cancellation and its slot add, remove, state and progress events.
 */
package app.dialog;

public interface DialogActionListener {
    void onCancelled();

    void onStateChanged(int slot);

    void onSlotRemoved(int slot);

    void onProgressChanged(int slot);

    void onSlotAdded(int slot);
}
