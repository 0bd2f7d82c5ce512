package me.core.app.im.call;

import me.core.app.im.datatype.DTUserCallMode;
import me.syvovik.app.im.datatype.DTRestCallBase;

/** The server's view of the user's call mode (free calls or not), kept by FreeCallPolicyManager. */
public class UserCallModeManager {
	private static final UserCallModeManager INSTANCE = new UserCallModeManager();

	public static UserCallModeManager getInstance() {
		return INSTANCE;
	}

	public void onGetUserCallMode(DTUserCallMode mode) {
		FreeCallPolicyManager.getInstance().updateFromCallMode(mode);
	}

	/** A refused mode change leaves free calls unselected. */
	public void onUserCallModeResponse(DTRestCallBase response) {
		if (response.getErrCode() != 0) {
			FreeCallPolicyManager.getInstance().setFreeCallModeSelected(false);
		}
	}
}
