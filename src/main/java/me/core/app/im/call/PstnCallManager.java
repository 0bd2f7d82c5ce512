package me.core.app.im.call;

import me.syvovik.app.im.datatype.message.DTPostCallMessage;
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse;
import me.syvovik.app.im.datatype.message.DTMessage;

/** The server's phone-call events, handed to PSTNCallManager. */
public class PstnCallManager {
	private static final PstnCallManager INSTANCE = new PstnCallManager();

	public static PstnCallManager getInstance() {
		return INSTANCE;
	}

	public void handleCallMessage(DTMessage message) {
		PSTNCallManager.getInstance().handlePstnCallMessage(message);
	}

	public void onPostCallMessage(DTPostCallMessage message) {
		PSTNCallManager.getInstance().handlePostCallMessage(message);
	}

	public void onApplyPstnCallResponse(DTPstnCallRequestResponse response) {
		PSTNCallManager.getInstance().onApplyPstnCallResponse(response);
	}
}
