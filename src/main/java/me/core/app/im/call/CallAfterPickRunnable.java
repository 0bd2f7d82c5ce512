/*
 * Runs the dial that follows picking a replacement number in the expired-number dialog: it sets
 * the picked number as caller id, dials the listener's caller number and contact, then clears the
 * caller id and closes the dialog.
 */
package me.core.app.im.call;

public class CallAfterPickRunnable implements Runnable {
    public final ExpiredNumberPickListener listener;
    public final String number;

    public CallAfterPickRunnable(ExpiredNumberPickListener listener, String number) {
        this.listener = listener;
        this.number = number;
    }

    @Override
    public void run() {
        PSTNCallManager.getInstance().setCallerId(number);
        CallStarter.dialWithPermission(
                this.listener.activity,
                this.listener.callerNumber,
                this.listener.contact);
        PSTNCallManager.getInstance().setCallerId(null);
        this.listener.dialog.dismiss();
    }
}
