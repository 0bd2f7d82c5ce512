/*
 * Supplies empty bodies for the cancel, state-change and slot-added callbacks, so a subclass
 * overrides only the ones it handles.
 */
package app.callback2;

import app.dialog.DialogActionListener;

public abstract class DefaultProgressCallback implements DialogActionListener {

    @Override
    public void onCancelled() {

    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onSlotAdded(int newSlotId) {

    }
    
}
