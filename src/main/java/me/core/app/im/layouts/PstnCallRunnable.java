/*
 * Places a cheap call from the expired-number dialog. It sets the picked number as PSTN caller id,
 * logs the entrance event, and starts the call to the listener's callId. It then clears the caller
 * id and closes the dialog.
 */
package me.core.app.im.layouts;

import app.stats.GaTracker;

import me.core.app.im.call.CallStarter;
import me.core.app.im.call.PSTNCallManager;

public class PstnCallRunnable implements Runnable {
    final PhoneNumberItemClickListener listener;
    final String number;

    public PstnCallRunnable(PhoneNumberItemClickListener listener, String number) {
        this.listener = listener;
        this.number = number;
    }

    @Override
    public void run() {
        PSTNCallManager.getInstance().setCallerId(number);
        GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_entrance_history", null, 0);
        CallStarter.startCheapCall(listener.owner.activity, listener.callId, listener.model);
        PSTNCallManager.getInstance().setCallerId(null);
        listener.dialog.dismiss();
    }
}
