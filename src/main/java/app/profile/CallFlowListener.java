/*
 * Holds the number and contact id last chosen in ContactNumberAdapter and answers the credit-call
 * popup's callbacks. onStart opens an SMS chat for the number, onResume checks call privilege and
 * then dials through CallRunnable, onStop starts a free call for the contact id, and onPause does
 * nothing.
 */
package app.profile;

import app.dialog.DialogCallback;
import app.sms.SmsUtil;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallStarter;

/**
 * 拨打流程监听适配器
 */


public class CallFlowListener implements DialogCallback {
    public final ContactNumberAdapter adapter;
    public final String number;
    public final long contactId;

    public CallFlowListener(ContactNumberAdapter adapter,
            String number, long contactId) {
        this.adapter = adapter;
        this.number = number;
        this.contactId = contactId;
    }

    @Override
    public void onStart() {
        // The hosting activity is closed only when starting the SMS chat reports success.
        if (SmsUtil.startSmsChatWithPhoneNumber(ContactNumberAdapter.getActivity(adapter), number)) {
            ContactNumberAdapter.getActivity(adapter).finish();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        CallPurchaseHelper.ensureCallPrivilege(ContactNumberAdapter.getActivity(adapter), new CallRunnable(this));
    }

    @Override
    public void onStop() {
        CallStarter.startFreeCallAfterCheck(ContactNumberAdapter.getActivity(adapter), contactId);
    }
}
