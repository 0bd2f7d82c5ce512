package me.core.app.im.purchase.status;

import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.tpevent.TpClient;

public class PackageStatusManager {
	/** Reloads the numbers, whose package state the server changed. */
	public static void refresh() {
		TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
	}
}
