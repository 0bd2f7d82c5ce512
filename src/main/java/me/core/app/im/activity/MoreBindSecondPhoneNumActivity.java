/*
 * Shows the main phone number and an optional second number, with actions to change the main one
 * and to add, replace or remove the second. Whether a second number exists is decided by whether
 * DtAppInfo.getAdwordsCampaign is "". Without one, tapping the row opens LinkSecondPhoneActivity;
 * with one, a dialog offers Remove or Replace. Both choices set statusBtn and call
 * deactivateSecondPhone, which may also set changeCallerIdToFirstPhone before sending a
 * DTUnregisterSecondPhoneNumberCmd. Those two fields are read again when the reply arrives as
 * event 526 in handleUnregisterSecondPhoneNumResponse.
 */
package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.CustomDialog;
import app.stats.GaTracker;
import me.core.app.im.datatype.DTUnregisterSecondPhoneNumberCmd;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DeactivateManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class MoreBindSecondPhoneNumActivity extends DTActivity implements View.OnClickListener, UiEventListener {

	private static String tag = "MoreBindSecondPhoneNumActivity";
	private static int Btn_Remove = 1;
	private static int Btn_Replace = 2;
	private LinearLayout mBackLayout;
	private RelativeLayout changeMainPhoneLayout;
	private RelativeLayout bindSecondPhoneLayout;
	private TextView mainPhoneNumTextView;
	private TextView bindPhoneNumTextView;
	/** 标记主界面button显示状态 */
	private int statusBtn = 1;
	/**
	 * Set true by deactivateSecondPhone when the second number equals the caller id, and read in
	 * the reply handler. No shown code sets it back to false.
	 */
	private boolean changeCallerIdToFirstPhone = false;

	/**
	 * Must run before setListenerForBind, which attaches listeners to these fields and renders
	 * them.
	 */
	private void initMoreForBind() {
		mBackLayout = (LinearLayout) findViewById(R.id.bind_back);
		
		mainPhoneNumTextView = (TextView) findViewById(R.id.bind_main_phone_tv);
		changeMainPhoneLayout = (RelativeLayout) findViewById(R.id.bind_first_main_layout);
		bindSecondPhoneLayout = (RelativeLayout) findViewById(R.id.bind_first_add_layout);
		bindPhoneNumTextView = (TextView) findViewById(R.id.bind_first_add_tv);
	}

	/** 设置显示不同状态按钮 */
	public static void setStatusBtn(MoreBindSecondPhoneNumActivity moreBindSecondPhoneNumActivity, int button) {
		// The reply handler reads this value to decide whether to continue to the replace screen.
		moreBindSecondPhoneNumActivity.statusBtn = button;

	}

	public static void invokeDeactivateSecondPhone(MoreBindSecondPhoneNumActivity activity) {
		activity.deactivateSecondPhone();
	}

	public static int getBtnRemove() {
		return Btn_Remove;
	}

	public static int getBtnReplace() {
		return Btn_Replace;
	}

	/**
	 * Re-renders both numbers when the profile changes elsewhere.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadcastAction.MY_PROFILE_CHANGED_NOTIFICATION.equals(action)) {
				showBindSecondPhoneLayout();
			}
		}
	};

	/**
	 * On error code 0 it stores the pending ad info as the caller number, also passes it to
	 * setAppVersionCode when the flag is set and it is non-null, and re-renders. Any other error
	 * code only closes the waiting dialog.
	 */
	private void handleUnregisterSecondPhoneNumResponse(DTRestCallBase resp) {
		dismissWaitingDialog();
		if (resp.getErrCode() == 0) {
			String pendingWholeNumber = DtAppInfo.getInstance().getPendingAdInfo();
			DtAppInfo.getInstance().saveCallerWholeNumber(pendingWholeNumber);
			if (changeCallerIdToFirstPhone) {
				if (pendingWholeNumber != null) {

					DtAppInfo.getInstance().setAppVersionCode(pendingWholeNumber);
				}
			}

			showBindSecondPhoneLayout();

			// Example: choosing Replace sets statusBtn to 2, so after a successful unregister the
			// link screen opens in replace mode. Remove (1) stays on this screen.
			if (statusBtn == Btn_Replace) {
				Intent intent = new Intent(this, LinkSecondPhoneActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("TypeLinkPhone_Replace", true);
				LinkSecondPhoneActivity.putTriggerSource(bundle, MoreBindSecondPhoneNumActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so backing out of the link
				// screen does not return here.
				finish();
			}
		}

	}

	private void onClickBindedSecondPhoneNumberLayout() {

		// Only an exact "" counts as no second number. A null value goes to the else branch and
		// shows the remove or replace dialog.
		if ("".equals(DtAppInfo.getInstance().getAdwordsCampaign())) {
			// 跳转到添加第二个电话号码的界面。
			Bundle bundle = new Bundle();
			bundle.putInt("TypeLinkPhone", 2);// This activity to LinkSecondPhoneActivity
			LinkSecondPhoneActivity.putTriggerSource(bundle, MoreBindSecondPhoneNumActivity.class);
			Intent intent = new Intent(this, LinkSecondPhoneActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		} else {
			// 去删除第二个电话号码，或者替换第二个电话号码。
			// 弹出提示
			Context activity = DTApplication.getInstance().getCurrentActivity();
			// The dialog is built on the current foreground activity. Nothing happens when the app
			// is in the background or no activity is current.
			if (DTApplication.getInstance().isAppInBackground() || activity == null) {
				return;
			}

			CustomDialog.createThreeButtonDialog(
					activity,
					activity.getResources().getString(R.string.warning),
					activity.getResources().getString(R.string.linkphone_second_bind_warning_remove_text,
							DtAppInfo.getInstance().getAdwordsCampaign()),
					null,
					activity.getResources().getString(R.string.linkphone_second_bind_warning_remove_btn_remove),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							setStatusBtn(MoreBindSecondPhoneNumActivity.this, Btn_Remove);
							deactivateSecondPhone();
						}
					},
					activity.getResources().getString(R.string.linkphone_second_bind_warning_remove_btn_replace),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							setStatusBtn(MoreBindSecondPhoneNumActivity.this, Btn_Replace);
							deactivateSecondPhone();
						}
					}, activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bind_back) {
			finish();
		} else if (id == R.id.bind_first_add_layout) {
			onClickBindedSecondPhoneNumberLayout();
		} else if (id == R.id.bind_first_main_layout) {
			// Change main phone
			String firstPhone = DtAppInfo.getInstance().getPendingAdInfo();
			// A null or empty main number makes this tap do nothing.
			if(firstPhone != null && !firstPhone.isEmpty()) {
				DialogUtil.ShowChangeLinkPhoneNumDialog(this,firstPhone,true);
			}
		}
	}

	/**
	 * Called only from onCreate, so later renders come from the broadcast or the unregister reply.
	 */
	private void setListenerForBind() {
		mBackLayout.setOnClickListener(this);
		changeMainPhoneLayout.setOnClickListener(this);
		bindSecondPhoneLayout.setOnClickListener(this);
		
		showBindSecondPhoneLayout();
	}

	private void deactivateSecondPhone() {
		if (ToolsForConnect.CheckNetworkStatus(this)) {
			// Example: if the second number and the caller id are the same string, the flag
			// becomes true, and on success the handler also calls setAppVersionCode.
			String firstPhone = DtAppInfo.getInstance().getAdwordsCampaign();
			String callerId = DtAppInfo.getInstance().getCallerId();
			if(firstPhone != null && firstPhone.equals(callerId)) {
				changeCallerIdToFirstPhone = true;
			}
			
			showWaitingDeactiveProgressDialog();
			DTUnregisterSecondPhoneNumberCmd cmd = new DTUnregisterSecondPhoneNumberCmd();
			// The number sent is the same getAdwordsCampaign value shown on the second-number row.
			cmd.wholePhoneNumber = DtAppInfo.getInstance().getAdwordsCampaign();
			TpClient.getInstance().unregisterSecondPhoneNumber(cmd);
		}
	}

	/**
	 * Shows a 30000 ms waiting dialog. On timeout the deactivate-timeout dialog's positive button
	 * retries deactivateSecondPhone, unless the builder returns null.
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
							deactivateSecondPhone();
						}
					});
				}
			}
		});
	}

	public static void start(Context c) {
		Intent intent = new Intent(c, MoreBindSecondPhoneNumActivity.class);
		c.startActivity(intent);
	}

	@Override
	public void handleEvent(int event, Object data) {
		switch (event) {
		// Event 526 is the id registered in onCreate, and its data is cast to DTRestCallBase for
		// the reply handler.
		case 526:
			handleUnregisterSecondPhoneNumResponse((DTRestCallBase) data);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_first_bind);

		// set GA tag
		GaTracker.getInstance().trackScreen(tag);

		// Paired with the unregister calls in onDestroy.
		UiEventDispatcher.getInstance().registerListener(526, this);
		registerReceiver(mReceiver, new IntentFilter(BroadcastAction.MY_PROFILE_CHANGED_NOTIFICATION));

		initMoreForBind();
		setListenerForBind();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TZLog.i(tag, "onDestory...");
		UiEventDispatcher.getInstance().unregisterListener(this);
		unregisterReceiver(mReceiver);
	}

	/** 显示绑定第二个电话号码的layout */
	public void showBindSecondPhoneLayout() {
		// Both numbers are shown with a "+" prefix. The second row shows a prompt string instead
		// when getAdwordsCampaign is "".
		mainPhoneNumTextView.setText("+" + DtAppInfo.getInstance().getPendingAdInfo());
		if ("".equals(DtAppInfo.getInstance().getAdwordsCampaign())) {
			bindPhoneNumTextView.setText(getString(R.string.more_bind_first_add));
		} else {
			bindPhoneNumTextView.setText("+" + DtAppInfo.getInstance().getAdwordsCampaign());
		}
	}

	@Override
	public void handleRefreshUI(int event, Object data) {

	}

}
