/*
 * Handles the call action of a call-records row. It takes the first matching contact, or null when
 * there is none, wraps it with this listener in a PstnCallRunnable, and hands that to
 * CallPurchaseHelper.ensureCallPrivilege with the adapter's activity.
 */
package me.core.app.im.adapter;

import android.view.View;

import java.util.ArrayList;

import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.entity.ContactListItemModel;

public class PstnCallClickListener implements View.OnClickListener {
	/**
	 * Package-private so PstnCallRunnable can read the adapter and phoneNumber.
	 */
	final CallRecordsAdapter adapter;
	final ArrayList<ContactListItemModel> recordList;
	final String phoneNumber;
	public PstnCallClickListener(CallRecordsAdapter adapter, ArrayList<ContactListItemModel> list, String phoneNumber) {
		this.adapter = adapter;
		this.recordList = list;
		this.phoneNumber = phoneNumber;
	}
	
	@Override
	public void onClick(View v) {
		ContactListItemModel model = null; 
		if( recordList != null && recordList.size() > 0 ){
			model = recordList.get(0);
		}
		
		PstnCallRunnable runnable = new PstnCallRunnable(this, model);
		CallPurchaseHelper.ensureCallPrivilege(adapter.activity, runnable);
	}

}
