/*
 * Handles a tap on a number in the expired-private-number dialog. It takes the number at the
 * tapped position and passes a CallAfterPickRunnable to the call-privilege check; that runnable
 * reads this listener's public fields to dial and to close the dialog.
 */
package me.core.app.im.call;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import me.core.app.im.dialog.PrivatePhoneExpiredDialog;
import me.core.app.im.entity.ContactListItemModel;

public class ExpiredNumberPickListener implements AdapterView.OnItemClickListener {
    public final ArrayList numbers;
    public final Activity activity;
    public final String callerNumber;
    public final ContactListItemModel contact;
    public final PrivatePhoneExpiredDialog dialog;

    public ExpiredNumberPickListener(ArrayList numbers, Activity activity, String callerNumber, ContactListItemModel contact, PrivatePhoneExpiredDialog dialog) {
        this.numbers = numbers;
        this.activity = activity;
        this.callerNumber = callerNumber;
        this.contact = contact;
        this.dialog = dialog;

    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int index, long lp) {
        // The raw list is cast to String, which holds because CallSignalHandler fills it with
        // phone numbers.
        String number = (String) numbers.get(index);

        CallPurchaseHelper.ensureCallPrivilege(activity, new CallAfterPickRunnable(this, number));
    }
}
