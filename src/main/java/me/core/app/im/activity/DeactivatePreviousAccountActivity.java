/*
 * Screen that shows a previous account's ID and display name, both passed in through the intent,
 * and then a second page for deactivating the current account. On create it asks TpClient for the
 * device list, and event 1027 stores how many devices are already activated. When Continue is
 * pressed on the second page, that count, the retry limit and a computed ratio choose which
 * warning dialog appears. A confirmed dialog calls switchElraniaAccount, which re-sends phone or
 * email activation through ActivationManager. ActivationManager reports back through
 * onActivatePhoneNumber or onActivateEmail, and a zero error code leads to a final dialog that
 * exits the app.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stats.GaTracker;
import app.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.core.app.im.call.CallManager;
import me.core.app.im.manager.ActivationListener;
import me.core.app.im.manager.ActivationManager;
import me.core.app.im.manager.ActivationManager.ActivationType;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.EventListener;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.LocalAccountCleaner;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ShortcutBadger;
import me.core.app.im.util.Tools;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTActivateAccountKitResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTDeviceElement;
import me.syvovik.app.im.datatype.DTGetDeviceListResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class DeactivatePreviousAccountActivity extends DTActivity implements EventListener, OnClickListener, ActivationListener {
	private final static String tag = "DeactivatePreviousAccountActivity";
	private Intent intent;
	private String priviousAccount;
	private String previousElraniaID;
	private String previousElraniaDisplayName;
	private String mAccessCode;
	private ActivationType activationType;
	private LinearLayout mTopBack;
	private Button mContinueBtn;
	private LinearLayout mCurrentLayout;
	private TextView previousElraniaTextTV;
	private TextView previousElraniaIDTV;
	private TextView previousElraniaDisplayNameTV;
	
	/**
	 * Count from the latest device-list event; it stays 0 until that response arrives or when the
	 * response carries a null list, so Continue then follows the zero-device branch.
	 */
	private int mDeviceCount;
	
	public static final String PRIVIOUS_ACCOUNT = "priviousAccount";
	public static final String ELRANIA_ID = "elraniaID";
	public static final String DISPLAY_NAME = "displayName";
	public static final String ACTIVATION_TYPE = "activationType";
	public static final String ACCESS_CODE = "accessCode";
	
	// keeps the right layout when going back
	public static Map<Integer, LinearLayout> deactivatedMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1027: device list result
		UiEventDispatcher.getInstance().registerListener(1027, this);
		TpClient.getInstance().getDeviceList();
		setContentView(R.layout.rebind_activated_account);
		
		GaTracker.getInstance().trackScreen(tag);
		
		intent = getIntent();
		activationType = (ActivationType)intent.getSerializableExtra(ACTIVATION_TYPE);
		
		priviousAccount = intent.getStringExtra(PRIVIOUS_ACCOUNT);
		previousElraniaID = intent.getStringExtra(ELRANIA_ID);
		previousElraniaDisplayName = intent.getStringExtra(DISPLAY_NAME);
		// Only an empty name is replaced by the "unset" text; a null extra is left as null.
		if("".equals(previousElraniaDisplayName)) {
			Resources res = this.getResources();
			previousElraniaDisplayName = res.getString(R.string.activated_account_elrania_name_unset);
		}
		
		mAccessCode = intent.getStringExtra(ACCESS_CODE);
		
		// The field is static, so each new instance replaces whatever map an earlier instance left
		// behind before adding its own pages.
		deactivatedMap = new HashMap<Integer, LinearLayout>();
		
		initLoginPreviousAccount();
		
		ActivationManager.getInstance().addListener(this);
		ActivationManager.getInstance().attachActivity(this);
	}
	
	/**
	 * Does nothing when the caller is null or finishing; the extra keys written here are the ones
	 * onCreate reads back.
	 */
	public static void start(Activity activity, ActivationType type, String previousAccount, String elraniaID, String displayName, String accessCode) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(activity, DeactivatePreviousAccountActivity.class);
		intent.putExtra(ACTIVATION_TYPE, type);
		intent.putExtra(PRIVIOUS_ACCOUNT, previousAccount);
		intent.putExtra(ELRANIA_ID, elraniaID);
		intent.putExtra(DISPLAY_NAME, displayName);
		intent.putExtra(ACCESS_CODE, accessCode);
		activity.startActivity(intent);
	}
	
	/**
	 * Second page, reached from Continue on the first page; it rebinds mTopBack and mContinueBtn
	 * to this page's back and continue views.
	 */
	private void initDeactivatedCurrentAccount() {
		TZLog.i(tag, "initDeactivatedCurrentAccount");
		Tools.AddPageView(DeactivatePreviousAccountActivity.this, R.id.activated_account_layout, R.layout.deactivate_current_account);
		mCurrentLayout = (LinearLayout)findViewById(R.id.activated_account_layout);
		Tools.PutMap(deactivatedMap, mCurrentLayout);
		
		mTopBack = (LinearLayout) mCurrentLayout.findViewById(R.id.deactivate_account_back);
		mContinueBtn = (Button)mCurrentLayout.findViewById(R.id.deactivate_account_continue);
		
		mTopBack.setOnClickListener(this);
		mContinueBtn.setOnClickListener(this);
	}
	
	// elrania account not been deactivated
	private void initLoginPreviousAccount() {
		TZLog.i(tag, "initLoginPreviousAccount");
		Tools.AddPageView(DeactivatePreviousAccountActivity.this, R.id.login_account_layout, R.layout.login_previous_account);
		mCurrentLayout = (LinearLayout)findViewById(R.id.login_account_layout);
		Tools.PutMap(deactivatedMap, mCurrentLayout);
		
		mTopBack = (LinearLayout)mCurrentLayout.findViewById(R.id.previous_account_back);
		mContinueBtn = (Button)mCurrentLayout.findViewById(R.id.previous_account_continue);
		previousElraniaTextTV = (TextView)mCurrentLayout.findViewById(R.id.bind_phone_activated_text);
		String previousTextString = null;
		// Only EMAIL_LATER gets the email wording; every other type, FISRT_PHONENUMBER_CHANGE
		// included, uses the phone wording.
		if (activationType == ActivationType.EMAIL_LATER) {
			previousTextString = this.getString(R.string.rebind_email_activated_account, this.priviousAccount);
		} else {
			previousTextString = this.getString(R.string.rebind_phone_activated_account, this.priviousAccount);
		}
		
		previousElraniaTextTV.setText(previousTextString);
		previousElraniaIDTV = (TextView)mCurrentLayout.findViewById(R.id.previous_account_elrania_id);
		previousElraniaDisplayNameTV = (TextView)mCurrentLayout.findViewById(R.id.previous_account_display_name);
		previousElraniaIDTV.setText(previousElraniaID);
		previousElraniaDisplayNameTV.setText(previousElraniaDisplayName);
		
		mTopBack.setOnClickListener(this);
		mContinueBtn.setOnClickListener(this);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ActivationManager.getInstance().removeListener(this);
		UiEventDispatcher.getInstance().unregisterListener(this);
		ActivationManager.getInstance().detachActivity(this);
	}
	
	/**
	 * Static entry point so the anonymous dialog listener can reach the private method on the
	 * given activity.
	 */
	public static void showConfirmDeactive(DeactivatePreviousAccountActivity temp){
		temp.showDialogForConfirmDeactive();
    }
	
	private void showDialogForConfirmDeactive(){
		// Offline or backgrounded means the dialog is silently skipped, so no switch happens.
		if(!ToolsForConnect.CheckNetworkStatus(this)){
			return;
		}
		
		if(DTApplication.getInstance().isAppInBackground()){
			return;
		}
		
		String title = getString(R.string.more_warning_deactivate_confirm_title);
		String body = getString(R.string.more_warning_deactivate_confirm);
		
		CustomDialog.createTwoButtonDialog(this,
				title,
				body,
				null,
				getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Answering yes here is the last step before the account switch starts.
						switchAccount(DeactivatePreviousAccountActivity.this);
					}

				},
				getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
	}

	public static void switchAccount(DeactivatePreviousAccountActivity temp){
		temp.switchElraniaAccount();
	}
	
	private void switchElraniaAccount() {
		TZLog.i(tag, "switchElraniaAccount, type:" + activationType.toString());
		// The switching flag is set before the type check, so a type other than the three handled
		// below sets it and sends nothing.
		ActivationManager.getInstance().setSwitchingAccount(true);
		if ( activationType == ActivationType.FIRST_PHONENUMBER ) {
			ActivationManager.getInstance().setActivationType(ActivationType.FIRST_PHONENUMBER);
			// mAccessCode is parsed as a decimal int for both phone flows.
			int accessCode = Integer.valueOf(mAccessCode);
			ActivationManager.getInstance().activatePhone(accessCode);
		} else if ( activationType == ActivationType.FISRT_PHONENUMBER_CHANGE ) {
			ActivationManager.getInstance().setActivationType(ActivationType.FISRT_PHONENUMBER_CHANGE);
			int accessCode = Integer.valueOf(mAccessCode);
			ActivationManager.getInstance().activatePhone(accessCode);
		}else if ( activationType == ActivationType.EMAIL_LATER ) {
			// EMAIL_LATER is sent as a plain EMAIL activation.
			ActivationManager.getInstance().setActivationType(ActivationType.EMAIL);
			String verifyCode = AccountManager2.getInstance().getAdminInfo();
			// A non-empty value from getAdminInfo overrides the access code from the intent;
			// otherwise the intent's code is used.
			if (null != verifyCode && !"".equals(verifyCode)) {
				mAccessCode = verifyCode;
			}
			ActivationManager.getInstance().activateEmail2(priviousAccount, Integer.valueOf(mAccessCode));
		}
	}
	
	/**
	 * Unlike the enable-deactivate dialog, OK here goes straight to the switch without the extra
	 * confirmation dialog.
	 */
	private void showDialogForNoteBeforDeactive(){
		if(!ToolsForConnect.CheckNetworkStatus(this)){
			return;
		}
		
		if(DTApplication.getInstance().isAppInBackground()){
			return;
		}
		
		String title = getString(R.string.warning);
		String body = getString(R.string.deactive_not_last_content);

		CustomDialog.createTwoButtonDialog(this,
				title,
				body,
				null,
				getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switchAccount(DeactivatePreviousAccountActivity.this);
					}

				},
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
	}
	
	private void showDialogForEnableDeactive(){
		if(!ToolsForConnect.CheckNetworkStatus(this)){
			return;
		}
		
		if(DTApplication.getInstance().isAppInBackground()){
			return;
		}
		
		String title = getString(R.string.warning);
		String body = getString(R.string.more_warning_deactivate);
		
		CustomDialog.createTwoButtonDialog(this,
				title,
				body,
				null,
				getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// OK leads to a second confirmation, so this path needs two approvals
						// before switching.
						showConfirmDeactive(DeactivatePreviousAccountActivity.this);
					}

				},
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Back on the first page closes the screen; back on the second page goes through the page
		// map instead of finishing.
		if(viewId == R.id.previous_account_back) {
			this.finish();
		} else if(viewId == R.id.deactivate_account_back) {
			Tools.ClearMapToFirst(deactivatedMap, DeactivatePreviousAccountActivity.this);
		} else if(viewId == R.id.previous_account_continue) {
			initDeactivatedCurrentAccount();
		} else if (viewId == R.id.deactivate_account_continue) {
			// When offline, Continue does nothing at all.
			if(ToolsForConnect.CheckNetworkStatus(this)){
				boolean isInCall = CallManager.getInstance().getCurrentCall() != null;
				if (isInCall) {
					// An active call blocks deactivation before any device or retry checks run.
					LocalAccountCleaner.showDeactivateInCallDialog(this);
					return;
				}
				
				// Decision order: zero devices with a retry limit of 2 or more, or two or more
				// devices, gives the note dialog; zero devices with a limit of 1, or exactly one
				// device, gives the no-content dialog when the ratio exceeds 15; every other case
				// falls through to the enable-deactivate dialog.
				if(mDeviceCount == 0){
					if(AccountManager2.getInstance().getRetryLimit() >= 2) {
						showDialogForNoteBeforDeactive();
						 return;
					}
					
					if(AccountManager2.getInstance().getRetryLimit() == 1) {
						float fontScale = AccountManager2.getInstance().getFontScale();
						float densityValue = AccountManager2.getInstance().getDensityValue();
						float balanceValue = fontScale/densityValue;
						TZLog.d(tag, "balance=" + balanceValue);
						// Truncates to two decimals before comparing; for example 30.01 / 2 =
						// 15.005, ×100 = 1500.5, floored to 1500 → 15.00, which is not above 15,
						// while 31.5 / 2 = 15.75 is above it.
						balanceValue = (float) Math.floor(balanceValue*100) / 100;
						if(Float.compare(balanceValue, 15.0f) > 0) {
							LocalAccountCleaner.showDeactivateNoContentDialog(this);
							return;
						}
					}
				} else if(mDeviceCount >= 2){
					showDialogForNoteBeforDeactive();
			    	return;
				} else if(mDeviceCount == 1){
					// Same ratio check as in the zero-device branch with a retry limit of 1.
					float fontScale = AccountManager2.getInstance().getFontScale();
					float densityValue = AccountManager2.getInstance().getDensityValue();
					float balanceValue = fontScale/densityValue;
					TZLog.d(tag, "balance=" + balanceValue);
					balanceValue = (float) Math.floor(balanceValue*100) / 100;
					if(Float.compare(balanceValue, 15.0f) > 0) {
						LocalAccountCleaner.showDeactivateNoContentDialog(this);
						return;
					}
				}
				
				// Reached only when no branch above returned early.
				showDialogForEnableDeactive();
			} 
		}
	}
	
	@Override
	public void handleRefreshUI(int requestToken, Object otherParams) {}

	@Override
	public void handleEvent(int eventType, Object otherParams) {
		// 1027: device list result
		if (eventType == 1027) {
			// The cast assumes event 1027 always carries a DTGetDeviceListResponse.
			DTGetDeviceListResponse deviceList = (DTGetDeviceListResponse) otherParams;
			ArrayList<DTDeviceElement> devices = deviceList.aDevicesAlreadyActived;
			// A null list keeps the previous count rather than resetting it to 0.
			if(devices != null){
				mDeviceCount = devices.size();
			}
		}
		// Logged for every event type, not only 1027.
		TZLog.i(tag, "-- handleEvent, mDeviceCount = " + mDeviceCount);
	}
	
	private void showDialogForDeactivatedOK(){
		// When backgrounded, the timestamps and connected flag below are not recorded either.
		if(DTApplication.getInstance().isAppInBackground()){
			return;
		}
		
		// The same timestamp goes to both the account manager and shared preferences.
		long now = System.currentTimeMillis();
		AccountManager2.getInstance().setLastSetupPrompt(now);
		SharedPreferencesUtil.SaveLoginLastTime(now);
		
		AccountManager2.getInstance().setConnected(true);
		
		String title = getString(R.string.warning);
		String body = getString(R.string.deactivate_ok_cove_elrania);		
		
		CustomDialog.createOneButtonDialog(this,
				title,
				body,
				null,
				getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// Clears the launcher badge before the app exits.
						ShortcutBadger.setBadge(DeactivatePreviousAccountActivity.this, 0);
						DtUtil.exit();
					}

				});
		
	} 

	/**
	 * The empty callbacks in this class are ActivationListener events that this screen ignores.
	 */
	@Override
	public void onRegisterPhoneNumberLater(DTRegisterPhoneNumberResponse aResponse) {}
	public void onRegisterPhoneNumberTimeout() {}
	@Override
	public void onActivatePhoneNumber(DTActivationResponse aResponse) {
		TZLog.i(tag, "onActivatePhoneNumber, response:" + aResponse.toString());
		int errCode = aResponse.getErrCode();
		// A non-zero error code gets no handling here, so the screen stays as it is.
		if(errCode == 0) {
			if (!SharedPreferenceUtilVariousStatus.getIsUserNewRegister()) {
				//not a new user: send the secretary's activation welcome
				UtilSecretary.secretaryWelcomeActivation();
			}
			showDialogForDeactivatedOK();
		}
	}
	@Override
	public void onActivatePhoneNumberChange(DTRestCallBase aResponse) {}
	@Override
	public void onActivatePhoneNumberLater(DTRestCallBase aResponse) {}
	@Override
	public void onRegisterPhoneNumberChange(DTReplaceRegisterPrimaryPhoneNumberResponse response) {}
	@Override
	public void onActivateEmail(DTActivationResponse aResponse) {
		TZLog.i(tag, "onActivateEmail, response:" + aResponse.toString());
		int errCode = aResponse.getErrCode();
		if(errCode == 0) {
			if (!SharedPreferenceUtilVariousStatus.getIsUserNewRegister()) {
				//not a new user: send the secretary's activation welcome
				UtilSecretary.secretaryWelcomeActivation();
			}
			showDialogForDeactivatedOK();
		}
	}
	@Override
	public void onRegisterEmail(boolean success) {}
	@Override
	public void onRegisterEmailLater(DTRestCallBase aResponse) {}
	@Override
	public void onActivateEmailLater(DTRestCallBase aResponse) {}
	@Override
	public void onActivateDevice(DTActivationResponse aResponse) {}
	public void onActivateDeviceTimeout() {}
	@Override
	public void onRegister(boolean success) {}
	public void onRegisterDeviceTimeout() {}
	@Override
	public void onActivateAccountKit(DTActivateAccountKitResponse aResponse) {}
	@Override
	public void onActivateSecondPhoneNumber(DTRestCallBase aResponse) {}
	@Override
	public void onCheckActivatedUserResult(int result,
			ArrayList<DTCheckActivatedUserResponse.ActivatedUser> lstAcitvatedUsers) {
	}
}
