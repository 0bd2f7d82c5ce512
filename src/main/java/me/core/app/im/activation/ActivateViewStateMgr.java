/*
 * Keeps one activation screen state per phone number in a map. A number that has never been seen
 * reads as INIT. One state can be applied at once to every number whose ActivationManager
 * apply-record count is above zero.
 */
package me.core.app.im.activation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import me.core.app.im.manager.ActivationManager;
import me.syvovik.app.im.log.TZLog;

public class ActivateViewStateMgr {
	public enum ActivateViewState {
		INIT,

		RESEND,

		VOICE_ACTIVATION,

		SKIP_ENTERING_CODE,

		AFTER_RESEND,
		REPORT_US
	}

	public HashMap<String, ActivateViewState> states = new HashMap<String, ActivateViewState>();

	/**
	 * Looking up an unknown number also stores INIT for it, so the number then appears as an entry
	 * in the map.
	 */
	public ActivateViewState getState(String phoneNumber) {
		ActivateViewState state = states.get(phoneNumber);
		if (state == null) {
			states.put(phoneNumber, ActivateViewState.INIT);
			state = ActivateViewState.INIT;
		}
		return state;
	}

	public void setStateForActivatedNumbers(ActivateViewState state) {
		Set<Map.Entry<String, Integer>> set = ActivationManager.getInstance()
				.getApplyRecords().entrySet();
		for (Iterator<Map.Entry<String, Integer>> iter = set.iterator(); iter
				.hasNext();) {
			Map.Entry<String, Integer> entry = iter.next();
			String phoneNumber = entry.getKey();
			int count = entry.getValue();
			// Numbers with a count of zero or less keep whatever state they already have.
			if (count > 0) {
				setStateOfPhoneNumber(phoneNumber, state);
			}
		}
	}

	public void setStateOfPhoneNumber(String phoneNumber,
			ActivateViewState state) {
		TZLog.d("ActivateViewStateMgr", "setStateOfPhoneNumber phoneNumber = "
				+ phoneNumber + " state = " + state);
		this.states.put(phoneNumber, state);
	}

}
