package me.core.app.im.manager;

import android.text.TextUtils;

import me.core.app.im.datatype.RequestPhoneNumberInfoCmd;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;

/** Asks the server about the user's own phone numbers (carrier, line type). */
public class PhoneNumberInfoManager {
	private static final PhoneNumberInfoManager INSTANCE = new PhoneNumberInfoManager();
	private boolean requested;

	public static PhoneNumberInfoManager getInstance() {
		return INSTANCE;
	}

	public void requestPhoneNumberInfoType2(String countryCode, String phoneNumber) {
		RequestPhoneNumberInfoCmd cmd = new RequestPhoneNumberInfoCmd();
		cmd.type = 2;
		cmd.countryCode = countryCode;
		cmd.phoneNumber = phoneNumber;
		TpClient.getInstance().RequestPhoneNumberInfo(cmd);
	}

	/** Asks once per run about the bound numbers. */
	public synchronized void loadAllDataAsync() {
		if (requested) {
			return;
		}
		requested = true;
		for (String number : new String[]{DtAppInfo.getInstance().getFirstPhoneNumber(), DtAppInfo.getInstance().getSecondPhoneNumber()}) {
			String countryCode = TextUtils.isEmpty(number) ? "" : DtUtil.getCountryCodeByPhoneNumber(number);
			if (!countryCode.isEmpty()) {
				requestPhoneNumberInfoType2(countryCode, number.substring(countryCode.length()));
			}
		}
	}
}
