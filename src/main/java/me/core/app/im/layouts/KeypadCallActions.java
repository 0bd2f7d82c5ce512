/*
 * Maps the four DialogCallback hooks onto call actions for the number and contact held by a
 * KeypadLayout. onPause texts the dial number, onResume runs placeDefaultCall behind a privilege
 * check, and onStop starts a free call to the picked contact's user.
 * KeypadLayout.createCreditPopup builds one of these for its credit popup and registers it as the
 * popup's call action listener. PostPermissionRunnable carries the deferred call back into
 * placeDefaultCall.
 */
package me.core.app.im.layouts;

import app.stats.GaTracker;
import app.contact2.DialInNumberManager;
import app.dialog.DialogCallback;
import me.core.app.im.call.CallActionHelper;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallStarter;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.ToolsForSMS;
import me.syvovik.app.im.log.TZLog;

import java.util.Arrays;

public class KeypadCallActions implements DialogCallback {
	public final KeypadLayout layout;
	
	public KeypadCallActions(KeypadLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onStart() {		
	}
	
	@Override
	public void onPause() {
		String number = layout.getDialNumber();
		if (number == null) {
			return;
		}
		
		try {
			ToolsForSMS.SendSMS(layout.activity, number, false);
		} catch(Exception e) {
			TZLog.e("LayoutKeypad", "tel " + number + " error\n" + e + "\n" + Arrays.toString(e.getStackTrace()));
		}
	}

	@Override
	public void onResume() {
		Runnable temp = new PostPermissionRunnable(this);
		CallPurchaseHelper.ensureCallPrivilege(layout.activity, temp);
	}

	@Override
	public void onStop() {
		if (layout.contactModel != null) {
			CallStarter.startFreeCallAfterCheck(layout.activity, layout.contactModel.getUserId());
		}
	}
	
	/**
	 * Two flags choose the path. With isFirstOpen set, a cheap call starts whatever isDisabled
	 * says. With isDisabled set and isFirstOpen clear, no call is placed, and a dial-in number is
	 * requested only when the user has none. With both flags clear, a local call is made to the
	 * dial number.
	 */
	public final void placeDefaultCall() {
		 if (DtAppInfo.getInstance().isDisabled()) {
			 if (DtAppInfo.getInstance().isFirstOpen()) {
				 GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_entrance_keypad", null, 0L);
				 CallStarter.startCheapCall(layout.activity, layout.getDialNumber(), layout.contactModel);
			 } else if(!DtAppInfo.getInstance().hasPhoneNumber()) {
	        		DialInNumberManager.requestDialInNum0();
	        }
		 } else {
			 if(DtAppInfo.getInstance().isFirstOpen()) {
				 GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_entrance_keypad", null, 0L);
				 CallStarter.startCheapCall(layout.activity, layout.getDialNumber(), layout.contactModel);
			 } else {
				 CallActionHelper.makeLocalCall(layout.getDialNumber(), null);
			 }
		 }
	 }
}
