/*
 * Deferred call action: when run, it logs a pstn_call analytics event and starts a cheap call to
 * the listener's phone number from the adapter's activity, passing the contact model, which may be
 * null.
 */
package me.core.app.im.adapter;

import app.stats.GaTracker;
import me.core.app.im.call.CallStarter;
import me.core.app.im.entity.ContactListItemModel;

public class PstnCallRunnable implements Runnable {
	private final PstnCallClickListener clickListener;
	private final ContactListItemModel model;
	
	public PstnCallRunnable(PstnCallClickListener clickListener, ContactListItemModel model) {
		this.clickListener = clickListener;
		this.model = model;
	}
	
	@Override
	public void run() {
		GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_entrance_call_records", null, 0L);
		CallStarter.startCheapCall(clickListener.adapter.activity, clickListener.phoneNumber, model);
	}
}
