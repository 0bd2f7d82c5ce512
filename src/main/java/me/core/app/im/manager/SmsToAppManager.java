package me.core.app.im.manager;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.log.TZLog;

/** Texts to the user's numbers that the server held back as sensitive. */
public class SmsToAppManager {
	private static final SmsToAppManager INSTANCE = new SmsToAppManager();

	public static SmsToAppManager getInstance() {
		return INSTANCE;
	}

	public void onBlockedSensitiveSms(DtSmsToAppMessage message) {
		ArrayList<DtSmsToAppMessage> list = new ArrayList<>();
		list.add(message);
		BlockInboundSmsManager.getInstance().showBlockedSmsToUser(list, false);
	}

	public void onSmsToAppResponse(DTRestCallBase response) {
		TZLog.i("SmsToAppManager", "sms to app errCode = " + response.getErrCode());
	}
}
