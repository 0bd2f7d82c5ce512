/*
 * Shows the account's email binding state and lets the user link, replace or remove the address.
 * onCreate looks up the views and registers for event 782 and two broadcasts; onStart attaches
 * click listeners and renders through setBindedEmailTextViewContent. Tapping the link row opens
 * LinkEmailAddressActivity, after a replace dialog when an address is already activated. Removal
 * goes through a confirm dialog, then unregisterEmail sends a DTUnregisterEmailCmd through
 * TpClient behind a 30-second waiting dialog. The reply comes back as event 782 through
 * UiEventDispatcher into handleUnregisterEmailResponse, which clears the stored address and
 * re-renders.
 */
package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.CustomDialog;
import app.dialog3.DialogFactory;
import app.stats.GaTracker;
import me.core.app.im.datatype.DTUnregisterEmailCmd;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DeactivateManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BindType;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

/**
 * Screen for the bound email. setBindedEmailTextViewContent picks one of three display states: an
 * address is bound (getActivatedEmail has text), an address awaits verification, or nothing is
 * linked.
 */
public class MoreBindEmailActivity extends DTActivity implements View.OnClickListener, UiEventListener {

	/**
	 * Used both as the log tag and as the screen name passed to GaTracker.
	 */
	private static String tag = "MoreBindEmailActivity";
	/**
	 * setStatusBtn writes these values into statusBtn from the three-button dialog callbacks, and
	 * getBtnRemove and getBtnReplace expose them to other code.
	 */
	private static int Btn_Remove = 1;
	private static int Btn_Replace = 2;
	private LinearLayout mBackLayout;
	private LinearLayout mBindEmailRemove;
	private LinearLayout mLinkOrReplaceEmailLayout;

	private TextView mHeadTitleTV;
	private TextView mBindEmailButton;
	private ImageView mBindEmailIcon;
	private TextView mBindEmailAddress;
	private TextView mBindEmailAddressTips;
	private TextView mBindEmailSuccess;

	/** 界面button的不同状态 */
	private int statusBtn = 1;
	/**
	 * Written only in onNewIntent from the "isSuccess" extra. In the bound state it switches the
	 * title to the success string and shows the success text.
	 */
	private boolean isSuccess = false;

	/**
	 * Fills every view field, so it must run before setBindedEmailTextViewContent touches them.
	 * onCreate calls it and onStart renders afterwards.
	 */
	private void initMoreMyAccountLinkEmail() {
		mBackLayout = (LinearLayout) findViewById(R.id.bind_email_back);
		mLinkOrReplaceEmailLayout = (LinearLayout) findViewById(R.id.link_or_replace_layout);
		mBindEmailRemove = (LinearLayout) findViewById(R.id.bind_email_remove);
		mHeadTitleTV = (TextView) findViewById(R.id.bind_title);
		mBindEmailButton = (TextView) findViewById(R.id.bind_email_button);
		mBindEmailIcon = (ImageView) findViewById(R.id.icon_bind_email);
		mBindEmailAddress = (TextView) findViewById(R.id.bind_email_address);
		mBindEmailSuccess = (TextView) findViewById(R.id.bind_email_success_text);
		mBindEmailAddressTips = (TextView) findViewById(R.id.bind_email_address_tips);
	}

	/** 设置显示不同状态按钮 */
	public static void setStatusBtn(MoreBindEmailActivity moreBindEmailActivity, int button) {
		// The static helpers let anonymous listeners and other classes reach this activity's
		// private members by passing the instance explicitly.
		moreBindEmailActivity.statusBtn = button;

	}

	public static void invokeOnClickBindEmailAddressLayout(MoreBindEmailActivity moreBindEmailActivity) {
		moreBindEmailActivity.onClickBindEmailAddressLayout();
	}

	public static void invokeSetBindedEmailTextViewContent(MoreBindEmailActivity moreBindEmailActivity) {
		moreBindEmailActivity.setBindedEmailTextViewContent();
	}

	public static void invokeUnregisterEmail(MoreBindEmailActivity moreBindEmailActivity) {
		moreBindEmailActivity.unregisterEmail();
	}

	public static int getBtnRemove() {
		return Btn_Remove;
	}

	public static int getBtnReplace() {
		return Btn_Replace;
	}

	/**
	 * Registered twice in onCreate, once for each action, and removed with the single
	 * unregisterReceiver call in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 绑定邮箱发生改变或解绑邮箱成功时刷新显示
			if (BroadcastAction.BIND_EMAIL_CHANGED.equals(action) || BroadcastAction.UNREGISTER_EAMIL_SUCCESS.equals(action)) {
				// Re-renders from DtAppInfo, so changes made on other screens show up without
				// restarting this one.
				invokeSetBindedEmailTextViewContent(MoreBindEmailActivity.this);
			}
		}
	};

	/**
	 * The remove row shows only when the call status is not 3 and either the pending ad info or
	 * the pending email is non-empty. For example, status 3 hides the row even when a pending
	 * email exists, and both values null or "" also hide it.
	 */
	private boolean canShowRemoveButton() {
		int activityCallStatus = DtAppInfo.getInstance().getCallStatus();
		if (activityCallStatus == 3) {
			return false;
		}
		if ((DtAppInfo.getInstance().getPendingAdInfo() != null && !DtAppInfo.getInstance().getPendingAdInfo()
				.isEmpty())
				|| (DtAppInfo.getInstance().getPendingEmail() != null && !DtAppInfo.getInstance().getPendingEmail()
						.isEmpty())) {
			return true;
		}
		return false;
	}

	/**
	 * Handles the unregister reply. On error code 0 it stores "" as the activated email,
	 * re-renders, and resets the send count to UNBIND only when both pending values are null or
	 * empty. Any other error code only closes the waiting dialog.
	 */
	private void handleUnregisterEmailResponse(DTRestCallBase resp) {
		TZLog.i(tag, "handleUnregisterEmailResponse : " + resp.toString());
		// Dismissed before the error check, so a failed reply also closes the dialog instead of
		// leaving it up until the 30-second timeout.
		dismissWaitingDialog();
		if (resp.getErrCode() == 0) {
			DtAppInfo.getInstance().saveActivatedEmail("");
			// With the activated email now empty, rendering falls through to the verifying or link
			// state.
			setBindedEmailTextViewContent();
			if ((DtAppInfo.getInstance().getPendingAdInfo() == null || DtAppInfo.getInstance().getPendingAdInfo()
					.isEmpty())
					&& (DtAppInfo.getInstance().getPendingEmail() == null || DtAppInfo.getInstance().getPendingEmail()
							.isEmpty())) {
				DtAppInfo.getInstance().setSendCount(BindType.UNBIND);
			}
		}

	}

	/**
	 * Does not finish this activity, so back returns here and onStart renders the view again.
	 */
	private void onClickBindEmailAddressLayout() {
		Intent intent = new Intent(this, LinkEmailAddressActivity.class);
		this.startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bind_email_back) {
			finish();
		} else if (id == R.id.link_or_replace_layout) {
			// A null or empty activated email goes straight to the link screen. Otherwise the user
			// must confirm the replacement first.
			if (DtAppInfo.getInstance().getActivatedEmail() != null
					&& !DtAppInfo.getInstance().getActivatedEmail().isEmpty()) {
				replaceEmailDialog();
			} else {
				onClickBindEmailAddressLayout();
			}
		} else if (id == R.id.bind_email_remove) {
			removeEmailDialog();
		}

	}

	/**
	 * Shows a one-item list dialog. The callback compares the tapped label with the remove string
	 * before unregistering, so any other index does nothing.
	 */
	private void removeEmailDialog() {
		final String[] items = { getResources().getString(R.string.email_remove) };
		String buttonText = getResources().getString(R.string.email_remove);
		String message = getResources().getString(R.string.more_bind_email_content);
		String title = getResources().getString(R.string.warning);
		DialogFactory.showDialog(this, title, message, items, null, new DialogFactory.ItemClickListener() {
			@Override
			public void onClick(int which) {
				// Bounds check, so an index past the single item cannot throw.
				if (which < items.length) {
					if (items[which].equals(buttonText)) {
						invokeUnregisterEmail(MoreBindEmailActivity.this);
					}
				}
			}
		});

	}

	private void replaceEmailDialog() {
		final String[] items = { getResources().getString(R.string.email_replace) };
		String buttonText = getResources().getString(R.string.email_replace);
		String message = getResources().getString(R.string.email_replace_text);
		String title = getResources().getString(R.string.warning);
		DialogFactory.showDialog(this, title, message, items, null, new DialogFactory.ItemClickListener() {
			@Override
			public void onClick(int which) {
				if (which < items.length) {
					if (items[which].equals(buttonText)) {
						invokeOnClickBindEmailAddressLayout(MoreBindEmailActivity.this);
					}
				}
			}
		});

	}

	// 设置绑定邮箱的内容
	private void setBindedEmailTextViewContent() {
		// The activated email takes priority: if both an activated and an unverified address
		// exist, the bound state is shown.
		String activatedEmail = DtAppInfo.getInstance().getActivatedEmail();
		if (activatedEmail != null && !activatedEmail.isEmpty()) {
			if (isSuccess) {
				mHeadTitleTV.setText(R.string.email_link_successed);
			} else {
				mHeadTitleTV.setText(R.string.bind_email_your_email_address);
			}
			

			// The remove row's visibility in the bound state depends on canShowRemoveButton, not
			// just on having an address.
			mBindEmailRemove.setVisibility(canShowRemoveButton() ? View.VISIBLE : View.GONE);
			mBindEmailSuccess.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
			mBindEmailAddress.setText(DtAppInfo.getInstance().getActivatedEmail());
			mBindEmailAddress.setVisibility(View.VISIBLE);
			mBindEmailAddressTips.setVisibility(View.GONE);
			mBindEmailButton.setText(R.string.bind_email_alreay_replace);
			mBindEmailIcon.setImageResource(R.drawable.icon_success_email);
			// Returns early so the verifying and link branches below cannot overwrite the bound
			// state.
			return;
		}

		SharedPreferenceUtilVariousStatus.getIsUserVerifyEmail();
		String verifyingEmail = DtAppInfo.getInstance().getUnverifiedEmail();

		// A non-empty unverified email selects the verifying state, and anything else selects the
		// link state. Both hide the remove row and the success text.
		boolean isShowPending = verifyingEmail != null && !verifyingEmail.isEmpty();
		if (isShowPending) {
			mHeadTitleTV.setText(R.string.more_veiry_email_address);
			mBindEmailRemove.setVisibility(View.GONE);
			mBindEmailSuccess.setVisibility(View.GONE);
			mBindEmailAddress.setText(DtAppInfo.getInstance().getUnverifiedEmail());
			mBindEmailAddress.setVisibility(View.VISIBLE);
			mBindEmailAddressTips.setVisibility(View.GONE);
			mBindEmailButton.setText(R.string.email_verify_address);
			mBindEmailIcon.setImageResource(R.drawable.icon_verify_email);
		} else {
			mHeadTitleTV.setText(R.string.more_link_email_address);
			mBindEmailRemove.setVisibility(View.GONE);
			mBindEmailSuccess.setVisibility(View.GONE);
			mBindEmailAddress.setVisibility(View.GONE);
			mBindEmailAddressTips.setVisibility(View.VISIBLE);
			mBindEmailButton.setText(R.string.email_link_address);
			mBindEmailIcon.setImageResource(R.drawable.icon_verify_email);
		}

	}

	/**
	 * Runs from onStart, so listeners are reattached and the display rebuilt each time the
	 * activity becomes visible.
	 */
	private void setListenerForBindEmail() {
		// 设置标题栏的 返回点击事件
		mBackLayout.setOnClickListener(this);
		mLinkOrReplaceEmailLayout.setOnClickListener(this);
		mBindEmailRemove.setOnClickListener(this);

		// 设置绑定，修改，删除的txt
		setBindedEmailTextViewContent();
	}

	/**
	 * Builds a three-button dialog on the current foreground activity and returns silently when
	 * the app is in the background or no activity is current. Remove and Replace both record the
	 * choice in statusBtn and then call unregisterEmail, and Cancel only dismisses.
	 */
	private void showUnbindDialog() {

		Context activity = DTApplication.getInstance().getCurrentActivity();
		if (DTApplication.getInstance().isAppInBackground() || activity == null) {
			return;
		}
		CustomDialog.createThreeButtonDialog(activity, activity.getResources().getString(R.string.warning), activity
				.getResources().getString(R.string.bind_email_alreay_content, DtAppInfo.getInstance().getActivatedEmail()),
				null, activity.getResources().getString(R.string.bind_email_alreay_remove),

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setStatusBtn(MoreBindEmailActivity.this, Btn_Remove);
						unregisterEmail();
					}
				}, activity.getResources().getString(R.string.bind_email_alreay_replace),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						setStatusBtn(MoreBindEmailActivity.this, Btn_Replace);
						unregisterEmail();
					}
				}, activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Shows a 30000 ms waiting dialog. On timeout it builds the deactivate-timeout dialog and
	 * makes its positive button retry unregisterEmail. If that builder returns null, no retry is
	 * offered.
	 */
	private void showWaitingDeactiveProgressDialog() {
		final int timeout = 30000;
		showWaitingDialog(timeout, R.string.deactivating, new DTActivity.TimeoutCallback() {
			@Override
			public void onTimeout() {
				CustomDialog cd = DeactivateManager.buildDeactivateTimeoutDialog();
				if (cd != null) {
					cd.getBuilder().getPositiveButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							unregisterEmail();
						}
					});
				}
			}
		});
	}

	/**
	 * Copies the given bundle into the launch intent as extras.
	 */
	public static void start(Context c, Bundle b) {
		Intent intent = new Intent(c, MoreBindEmailActivity.class);
		intent.putExtras(b);
		c.startActivity(intent);
	}

	/**
	 * When CheckNetworkStatus returns false, nothing is sent and no waiting dialog is shown from
	 * here.
	 */
	private void unregisterEmail() {
		if (ToolsForConnect.CheckNetworkStatus(this)) {
			showWaitingDeactiveProgressDialog();
			DTUnregisterEmailCmd unReg = new DTUnregisterEmailCmd();
			// The address sent is the bound one from getActivatedEmail, the same value the bound
			// state displays.
			unReg.emailAddress = DtAppInfo.getInstance().getActivatedEmail();
			TpClient.getInstance().unregisterEmail(unReg);
		}
	}

	@Override
	public void handleEvent(int event, Object data) {
		switch (event) {
		// Event 782 is the id registered in onCreate, and its data is cast to DTRestCallBase for
		// the reply handler.
		case 782:
			handleUnregisterEmailResponse((DTRestCallBase) data);
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TZLog.i(tag, "onCreate...");
		setContentView(R.layout.more_myprofile_bind_email);

		// set GA tag
		GaTracker.getInstance().trackScreen(tag);

		// Each registration here is paired with an unregister in onDestroy.
		UiEventDispatcher.getInstance().registerListener(782, this);
		registerReceiver(mReceiver, new IntentFilter(BroadcastAction.BIND_EMAIL_CHANGED));// 注册账户绑定邮箱的状态改变
		registerReceiver(mReceiver, new IntentFilter(BroadcastAction.UNREGISTER_EAMIL_SUCCESS));// unregister
																								// email
																								// success
		initMoreMyAccountLinkEmail();
	}

	@Override
	public void onStart() {
		super.onStart();
		TZLog.i(tag, "onStart...");

		// Rendering happens in onStart rather than onCreate, so the display reflects DtAppInfo
		// each time the screen returns to view.
		setListenerForBindEmail();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TZLog.i(tag, "onDestory...");
		UiEventDispatcher.getInstance().unregisterListener(this);
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		TZLog.i(tag, "onNewIntent...");
		// Read only by the next render. This handler does not re-render by itself.
		isSuccess = intent.getBooleanExtra("isSuccess", false);
	}

	@Override
	public void handleRefreshUI(int event, Object data) {

	}

}
