/*
 * Runnable that CallFlowListener.onResume passes to the call privilege check; when run, it calls
 * the listener's number, using the adapter's activity and contact, which it reads through the
 * adapter's static getters.
 */
package app.profile;

import me.core.app.im.call.CallActionHelper;

public class CallRunnable implements Runnable {
    public final CallFlowListener flowListener;

    public CallRunnable(CallFlowListener flowListener) {
        this.flowListener = flowListener;
    }

    @Override
    public void run() {
        CallActionHelper.startCall(
                ContactNumberAdapter.getActivity(flowListener.adapter),
                flowListener.number,
                ContactNumberAdapter.getContact(flowListener.adapter),
                true
        );
    }
}
