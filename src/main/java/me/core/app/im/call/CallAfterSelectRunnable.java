/*
 * Runs after a number is picked in the expired-number dialog: it starts a cheap call to the outer
 * listener's callerNumber with the picked number as caller ID, then clears that caller ID and
 * closes the dialog.
 */
package me.core.app.im.call;

public class CallAfterSelectRunnable implements Runnable {

    public final PhoneNumberItemClickListener outer;
    public final String number;

    public CallAfterSelectRunnable(PhoneNumberItemClickListener outer, String number) {
        this.outer = outer;
        this.number = number;
    }

    @Override
    public void run() {
        PSTNCallManager.getInstance().setCallerId(number);
        CallStarter.startCheapCall(outer.activity, outer.callerNumber, outer.contact);
        // The reset keeps the shared PSTNCallManager from carrying this caller ID into later
        // calls.
        PSTNCallManager.getInstance().setCallerId(null);
        outer.dialog.dismiss();

    }
}
