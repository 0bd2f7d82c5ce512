/*
 * Shows the user's shareable private phone number, lets them start an SMS or email invite, and
 * reports how a sent invite turned out. onCreate builds the views, gives every row the same click
 * handler and registers a receiver for three invite broadcasts. A timer broadcast starts a
 * timeout. A success or failure broadcast shows a toast and cancels that timeout. If the timeout
 * fires first, it unregisters the receiver and shows the failure toast. The filter field marks the
 * receiver as registered, and onResume registers it again after a timeout has cleared it.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.stats.GaTracker;

import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class SharePhoneNumberActivity extends DTActivity implements View.OnClickListener {

	private static final String tag = "SharePhoneNumberActivity";
	private TextView phoneNumber;
	private LinearLayout mSmsLayout;
	private LinearLayout mEmailLayout;
	private LinearLayout mInviteWexFriendsLayout;
	private LinearLayout mTwitterLayout;
	private LinearLayout mBackLayout;

	/**
	 * Set when the receiver is registered and cleared by the timeout, so onDestroy, onResume and
	 * the timeout can tell whether the receiver is currently registered.
	 */
	private IntentFilter filter = null;
	/**
	 * Pending timeout started by the timer broadcast. It is null when no timeout is waiting,
	 * because stopTimer clears it.
	 */
	private DTTimer isSuccessTimer = null;

	private void initRegisterReceiver() {
		filter = new IntentFilter();
		filter.addAction(BroadcastAction.SEND_INVITE_MESSAGE_SUCCESS);
		filter.addAction(BroadcastAction.SEND_INVITE_MESSAGE_FAILED);
		filter.addAction(BroadcastAction.SEND_INVITE_MESSAGE_TIMER);
		registerReceiver(mBoradcastReceiver, filter);
	}

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, SharePhoneNumberActivity.class));
	}

	public void initUI() {
		mBackLayout = (LinearLayout) findViewById(R.id.invite_back);
		mSmsLayout = (LinearLayout) findViewById(R.id.invite_sms);
		mEmailLayout = (LinearLayout) findViewById(R.id.invite_email);
		mInviteWexFriendsLayout = (LinearLayout) findViewById(R.id.invite_wx_friends);

		phoneNumber = (TextView) findViewById(R.id.phoneNumber);
		// The share item may be null and formatting may return null; in either case the TextView
		// keeps its text from the layout.
		PrivatePhoneItemOfMine number = PrivatePhoneNumberManager.getInstance().getPhoneItemForShare();
		String formattedNumber = null;
		if (number != null) {
			formattedNumber = DtUtil.getFormatedPrivatePhoneNumber(number.getPhoneNumber());
		}
		if (formattedNumber != null) {
			phoneNumber.setText(formattedNumber);
		}
		// The friends row is hidden, although setListener still attaches the click handler to it.
		mInviteWexFriendsLayout.setVisibility(View.GONE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Back, SMS and email each track the click before acting; SMS and email both open
		// InviteActivity with the matching type and true as the third argument.
		int id = v.getId();
		if (id == R.id.invite_back) {
			GaTracker.getInstance().trackClickAction("SharePhoneNumberActivity", "Back");
			this.finish();

		} else if (id == R.id.invite_sms) {
			GaTracker.getInstance().trackClickAction("SharePhoneNumberActivity", "SMS", "[NoBonus]");
			InviteActivity.sharePhoneStart(this, InviteActivity.Type.SMS, true);
		} else if (id == R.id.invite_email) {
			GaTracker.getInstance().trackClickAction("SharePhoneNumberActivity", "Email", "[NoBonus]");
			TZLog.d(tag, "is invite all eamil" + AppConfig.getInstance().isIvtAllEml());
			InviteActivity.sharePhoneStart(this, InviteActivity.Type.EMAIL, true);
		} else {
			// Any other view only shows the network error dialog, and only when the network is
			// unreachable or the app is not logged in; otherwise the click does nothing.
			if (!DTApplication.getInstance().getNetworkMonitor().isReachable() || !AppConnectionManager.getInstance().isLoggedIn()) {
				DialogUtil.ShowDialogForNetworkError(this);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_phonenumber);
		GaTracker.getInstance().trackScreen("SharePhoneNumberActivity");
		// initUI must run before setListener, which uses the layouts that initUI looks up; the
		// receiver is registered last.
		initUI();
		setListener();
		initRegisterReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guarded because unregistering a receiver that the timeout already removed throws
		// IllegalArgumentException.
		if (filter != null) {
			unregisterReceiver(mBoradcastReceiver);
		}

		stopTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		TZLog.d(tag, "inviteFirst onResume");
		// Registers the receiver again after a timeout removed it, so later invite broadcasts are
		// received.
		if (filter == null) {
			initRegisterReceiver();
		}

	}

	public void setListener() {
		mBackLayout.setOnClickListener(this);
		mSmsLayout.setOnClickListener(this);
		mEmailLayout.setOnClickListener(this);
		mInviteWexFriendsLayout.setOnClickListener(this);
	}

	/**
	 * Restarts the timeout by always discarding any pending timer first, so repeated timer
	 * broadcasts restart the wait instead of stacking timers.
	 */
	public void startTimer() {
		TZLog.i(tag, "invite creidt start timer");
		stopTimer();
		if (isSuccessTimer == null) {
			isSuccessTimer = new DTTimer(10 * 1000, false, new DTTimer.TimerListener() {
				@Override
				public void onTimer(DTTimer timer) {
					// On timeout the receiver is unregistered and the filter cleared, so a late
					// success or failure broadcast is ignored until onResume registers the
					// receiver again.
					if (filter != null) {
						unregisterReceiver(mBoradcastReceiver);
						filter = null;
					}

					GaTracker.getInstance().trackServerResponse(tag, "SMSSendFail", "[NoBonus]");
					Toast.makeText(SharePhoneNumberActivity.this, getResources().getString(R.string.invite_user_failed), Toast.LENGTH_SHORT).show();
				}
			});
		}

		if (isSuccessTimer != null) {
			isSuccessTimer.startTimer();
		}

	}

	public void stopTimer() {
		TZLog.i(tag, "invite creidt stop timer");
		if (isSuccessTimer != null) {
			isSuccessTimer.stopTimer();
			isSuccessTimer = null;
		}

	}

	private BroadcastReceiver mBoradcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Success and failure each track the server response, show the matching toast and
			// cancel the timeout; the timer action only starts it.
			if (intent.getAction().equals(BroadcastAction.SEND_INVITE_MESSAGE_SUCCESS)) {
				GaTracker.getInstance().trackServerResponse(tag, "SMSSendSuccess", "[NoBonus]");
				Toast.makeText(SharePhoneNumberActivity.this, context.getResources().getString(R.string.invite_user_success), Toast.LENGTH_SHORT).show();
				stopTimer();
			} else if (intent.getAction().equals(BroadcastAction.SEND_INVITE_MESSAGE_FAILED)) {
				GaTracker.getInstance().trackServerResponse(tag, "SMSSendFail", "[NoBonus]");
				Toast.makeText(SharePhoneNumberActivity.this, context.getResources().getString(R.string.invite_user_failed), Toast.LENGTH_SHORT).show();
				stopTimer();
			} else if (intent.getAction().equals(BroadcastAction.SEND_INVITE_MESSAGE_TIMER)) {
				startTimer();
			}
		}

	};

	private void createWXManager() {
	}

}
