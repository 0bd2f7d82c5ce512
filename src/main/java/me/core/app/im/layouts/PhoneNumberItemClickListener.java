/*
 * Handles a pick in the expired-number dialog. The chosen row's position selects a caller-id
 * number, and after CallPurchaseHelper.ensureCallPrivilege a PstnCallRunnable calls callId with
 * it. The owner, contact model and dialog are kept only for that runnable.
 */
package me.core.app.im.layouts;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.dialog.PrivatePhoneExpiredDialog;
import me.core.app.im.entity.ContactListItemModel;

public class PhoneNumberItemClickListener implements AdapterView.OnItemClickListener {
    final PrivatePhoneExpiredDialog dialog;
    final HistoryLayout owner;
    final ContactListItemModel model;
    final String callId;
    final ArrayList<String> numbers;
    public PhoneNumberItemClickListener(HistoryLayout owner, ArrayList<String> numbers, String callId, ContactListItemModel model, PrivatePhoneExpiredDialog dialog){
        this.owner = owner;
        this.numbers = numbers;
        this.callId = callId;
        this.model = model;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position must lie within numbers, the same list the dialog displays.
        final String number = numbers.get(position);
        CallPurchaseHelper.ensureCallPrivilege(owner.activity, new PstnCallRunnable(this, number));
    }
}
