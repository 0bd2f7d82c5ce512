package me.core.app.im.manager;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.message.DTMessage;

/** This account's devices: deactivation of one of them, or of this device by the server. */
public class DeviceManager {
	private static final DeviceManager INSTANCE = new DeviceManager();

	public static DeviceManager getInstance() {
		return INSTANCE;
	}

	/** A device was activated or removed on the account (message 330): the device list is read again. */
	public void onDeviceMessage(DTMessage message) {
		me.core.app.im.tpevent.TpClient.getInstance().getDeviceList();
	}

	public void onDeactivateSpecifiedDeviceResponse(DTRestCallBase response) {
		DeactivateManager.getInstance().onDeactivateSpecifiedDeviceResult(response.getErrCode() == 0);
	}

	/** The server says this device is no longer activated. */
	public static void onDeviceDeactivated() {
		DeactivateManager.showDeactivateMyselfDialog();
	}
}
