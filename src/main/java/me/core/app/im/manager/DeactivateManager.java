package me.core.app.im.manager;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import app.dialog.CustomDialog;
import apptype.UrlConstants;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.im.core.connect.Connector;

/**
 * Taking this device out of the account: the local wipe and restart at the welcome screen, the
 * dialogs around it, and the screens waiting for a device deactivation to finish.
 */
public class DeactivateManager {
	private static final DeactivateManager INSTANCE = new DeactivateManager();

	private final ArrayList<DeactivateDeviceListener> listeners = new ArrayList<>();

	public static DeactivateManager getInstance() {
		return INSTANCE;
	}

	public synchronized void addListener(DeactivateDeviceListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(DeactivateDeviceListener listener) {
		listeners.remove(listener);
	}

	public void onDeactivateSpecifiedDeviceResult(boolean finished) {
		ArrayList<DeactivateDeviceListener> copy;
		synchronized (this) {
			copy = new ArrayList<>(listeners);
		}
		for (DeactivateDeviceListener listener : copy) {
			listener.onDeactivateSpecifiedDeviceResult(finished);
		}
	}

	/** Asks the server to deactivate another device of this account; the answer reaches the listeners. */
	public void deactivateSpecifiedDevice2(String deviceId) {
		TpClient.getInstance().deactivateSpecifiedDevice(0, 0, deviceId);
	}

	/** Wipes this device's account data, ends its session and starts over at the welcome screen. */
	public static void deactivateMyself() {
		DtAppInfo.getInstance().setNotifyPending(false);
		LocalAccountCleaner.clean();
		Connector.INSTANCE.disconnect();
		Intent intent = new Intent(DTApplication.getInstance(), UrlConstants.activationActivityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		DTApplication.getInstance().startActivity(intent);
	}

	private static Activity current() {
		DTActivity activity = DTApplication.getInstance().getCurrentActivity();
		return activity == null || activity.isFinishing() ? null : activity;
	}

	private static CustomDialog oneButton(Activity activity, int title, int message) {
		return CustomDialog.createOneButtonDialog(activity, activity.getString(title), activity.getString(message), null,
				activity.getString(R.string.ok), (dialog, which) -> dialog.dismiss());
	}

	/** The dialog for a deactivation the server did not answer; the caller wires its button. */
	public static CustomDialog buildDeactivateTimeoutDialog() {
		Activity activity = current();
		return activity == null ? null : oneButton(activity, R.string.error, R.string.deactivate_timeout);
	}

	public static void showDeactivateFailedDialog() {
		Activity activity = current();
		if (activity != null) {
			oneButton(activity, R.string.error, R.string.deactivate_failed);
		}
	}

	public static void showDeactivateInCallDialog(Activity activity) {
		LocalAccountCleaner.showDeactivateInCallDialog(activity);
	}

	/** Another device deactivated this one: the user is told, then this device is wiped. */
	public static void showDeactivateMyselfDialog() {
		Activity activity = current();
		if (activity == null) {
			DtAppInfo.getInstance().setNotifyPending(true);
			return;
		}
		CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.warning),
				activity.getString(R.string.deactivated_by_other_device), null, activity.getString(R.string.ok),
				(dialog, which) -> {
					dialog.dismiss();
					deactivateMyself();
				});
	}
}
