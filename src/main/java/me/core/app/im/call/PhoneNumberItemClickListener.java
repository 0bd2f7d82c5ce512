/*
 * Click handler for the expired-number dialog's list. It maps the clicked row to a number and
 * passes a CallAfterSelectRunnable to CallPurchaseHelper.ensureCallPrivilege. Its public fields
 * give that runnable the activity, caller number, contact and dialog it needs to place the call
 * and close the dialog.
 */
package me.core.app.im.call;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import me.core.app.im.dialog.PrivatePhoneExpiredDialog;
import me.core.app.im.entity.ContactListItemModel;

public class PhoneNumberItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Raw list whose order must match the dialog's rows; each entry is cast to String when
     * clicked.
     */
    public final ArrayList numbers;
    public final Activity activity;
    public final PrivatePhoneExpiredDialog dialog;
    public final String callerNumber;
    public final ContactListItemModel contact;
    /**
     * Stored from the constructor but not read by the code here.
     */
    public final MissCallBackReceiver receiver;

    public PhoneNumberItemClickListener(MissCallBackReceiver receiver, ArrayList numberList, Activity context, String callerNumber, ContactListItemModel contact, PrivatePhoneExpiredDialog dialog) {

        this.receiver = receiver;
        this.numbers = numberList;
        this.activity = context;
        this.callerNumber = callerNumber;
        this.contact = contact;
        this.dialog = dialog;

    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long l) {
        // position indexes numbers directly; for example, tapping the second row calls back using
        // numbers.get(1) as caller ID.
        String number = (String) numbers.get(position);
        CallPurchaseHelper.ensureCallPrivilege(activity, new CallAfterSelectRunnable(this, number));

    }
}
