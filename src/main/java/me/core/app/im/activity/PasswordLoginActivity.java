/*
 * Gates the app behind a password in one of two modes, chosen by the "type" extra. In activate
 * mode the typed password goes to ActivationManager and the server's verdict comes back as an
 * ActivatePasswordEvent. Otherwise the password is hashed and compared with the locally stored
 * hash, and each local failure raises a persisted wrong-attempt count that drives the hint text
 * and, from the third failure on, a lockout timer started in DTApplication; PasswordWrongTimeEvent
 * then updates the countdown or re-enables input. The forgot-password link builds a recovery
 * command, and a successful RecoverPasswordEvent opens the matching email or phone verification
 * screen. Events are only received between onResume and onStop, when the EventBus registration is
 * held.
 */
package me.core.app.im.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import app.activation.ActivationUtil;
import app.dialog.CustomDialog;
import app.dialog3.DialogFactory;
import app.stats.GaTracker;
import apptype.UrlConstants;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import me.core.app.im.datatype.DTRecoverPasswordCmd;
import me.core.app.im.event.ActivatePasswordEvent;
import me.core.app.im.event.PasswordWrongTimeEvent;
import me.core.app.im.event.RecoverPasswordEvent;
import me.core.app.im.manager.ActivationManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DeactivateManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferenceUtilMoreSettings;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordLoginActivity extends DTActivity implements View.OnClickListener {

	private static final String TAG = "PasswordLoginActivity";
	private EditText passwordEdit;
	private Button loginBtn;
	private TextView forgotPasswordText;
	/**
	 * Equal to START_FOR_ACTIVATE for server-side activation; any other value, null included,
	 * selects the local unlock path.
	 */
	private String type; 
	/**
	 * Compared with "email" or "phone" to pick the credential kind; any other value matches
	 * neither branch in activation or recovery.
	 */
	private String phoneOrEmail;
	/**
	 * Email address or phone number the activation and recovery refer to; for private numbers it
	 * is overwritten by the bound entry picked or found.
	 */
	private String data;
	private String activityNeedToFinish;
	/**
	 * 1 turns on bind-list parsing, the entry chooser and the social-login tip during recovery.
	 */
	private int isPrivateNumber;
	/**
	 * 1 for email, 2 for phone; set whenever a recovery command is built and read by
	 * startToGetAccessCode when the response arrives, so it reflects the latest request.
	 */
	private int recoverType;
	/**
	 * Count of consecutive failed recovery responses; sent with every command and reset to 0 on
	 * success.
	 */
	private int noCode = 0;
	/**
	 * Persisted through the NotificationSettings volume value: 0 is normal, 1 and 2 show the tries
	 * left, 3 or more locks input.
	 */
	private int wrongTimes = 0;
	/**
	 * Milliseconds of lockout left, as last stored, used to resume the timer instead of restarting
	 * it.
	 */
	private long remainingTime = 0;
	private boolean canbeFinish = false;
	private boolean isInputMethodShowing   = false;
	/**
	 * Set by parseJsonToString when the bind list holds an email, which is then always list[0].
	 */
	private boolean isHasEmail = false;
	/**
	 * Bound entries in the order email, phone1, phone2; null when there are none or the JSON
	 * cannot be parsed.
	 */
	String[] list;
	String bindList;
	String facebookId;
	private TextView passwordActivteTip;
	public static final String START_FOR_ACTIVATE = "activate";
	public static final String RECOVER_PASSWORD_TYPE = "recoverPassword";
	public static final String ACTIVITY_NEED_FINISH = "need finish activity";
	
	private ArrayList<String> activitiesToFinish = new ArrayList<String>();
	
	// default jump to main activity when login successfully
	private boolean isJump2Main = true;
	
	/**
	 * Posted 500 ms after a successful local unlock, once this screen has called finish.
	 */
	private Runnable mDoAfterLogin = null;
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.password_login_btn) {
			String password = passwordEdit.getText().toString();
			// An empty field is rejected before either mode, so no attempt is counted and no
			// request is sent.
			if(password == null || password.isEmpty()){
				Toast.makeText(this, R.string.password_is_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			// Activate mode changes no local wrong count; the result arrives later in
			// handleActivatePasswordEvent, and nothing happens without a network.
			if(type != null && type.equals(START_FOR_ACTIVATE)){
				if(ToolsForConnect.CheckHasNetwork(PasswordLoginActivity.this)){
					activateToServer(password, isPrivateNumber);
				}
			}else{
				// Two digests are accepted, of the raw text and of its URI-encoded form, so a hash
				// stored from either form matches; for "a b" the second digest is taken over
				// "a%20b".
				String md5Password = DtUtil.md5HexDigest(password);
				String md5Password2 = DtUtil.md5HexDigest(Uri.encode(password));
				// The stored password hash is kept under the getLastSoundKey value.
				String myPassword = NotificationSettings.getInstance().getLastSoundKey();
				
				if (!md5Password.equals(myPassword) && !md5Password2.equals(myPassword)) {
					Toast toast = Toast.makeText(PasswordLoginActivity.this, R.string.password_wrong, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
					handlePasswordWrong();
					return;
				}
				accessForNormal();	
			}
		} else if (id == R.id.password_login_forgetpassword) {
			if(ToolsForConnect.CheckHasNetwork(PasswordLoginActivity.this)){
				// For private numbers recoverPasswordToServer may open a chooser or a tip instead
				// of sending, so it shows its own waiting dialog when needed.
				if(isPrivateNumber != 1){
					showWaitingDialog(R.string.wait);
				}
				recoverPasswordToServer();
				GaTracker.getInstance().sendEvent("password_protection", "click_forget_password", null, 0l);
			}
		}
		
	}
	
	/**
	 * Marks the app as passed and unlocked, and zeroes the persisted wrong count and lockout time
	 * so the next lock screen starts clean; it then picks where to go and closes this screen.
	 */
	private void accessForNormal(){
		DTApplication.getInstance().setPassed(true);
		DTApplication.getInstance().setNeedToLock(false);
		
		NotificationSettings.getInstance().setVolume(0);
		NotificationSettings.getInstance().setLastUpdateTime(0);
		SharedPreferenceUtilMoreSettings.SavePasswordWrongTimeInfo(PasswordLoginActivity.this);
		SharedPreferencesUtil.setIsLoginUser();
		if(isJump2Main) {
			// No main activity and this being the only tracked activity means the app was launched
			// straight into the lock, so main is started, forwarding any pending push so it opens
			// that chat.
			if(DTApplication.getInstance().getMainActivity() == null && DTActivity.getActivityList().size() == 1) {
	        	ChatMgr.PendingPushData pendingData = ChatMgr.getInstance().getPendingPushData();
	        	if(pendingData != null) {
	        		Intent intent = null;
	        		intent = new Intent(PasswordLoginActivity.this, UrlConstants.MainActivity);
	        		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	        		intent.putExtra("message", "pushToChat");
	        		intent.putExtra("msgId", pendingData.msgId);
	        		intent.putExtra("sndId", pendingData.senderId);
	        		startActivity(intent);
	        		// Clearing the pending push stops a later launch from replaying it.
	        		ChatMgr.getInstance().setPendingPushData(null);
	        	} else {
	        		startActivity(new Intent(PasswordLoginActivity.this, UrlConstants.MainActivity));
	        	}
	        } else if( !isMainElraniaOnResume() ){
	    		startActivity(new Intent(PasswordLoginActivity.this, UrlConstants.MainActivity));
	        }
		}
		
		DTApplication.getInstance().setIsPasswordLoginShowing(false);
		finish();
		// The Handler is bound to the calling (main) thread's looper, so the runnable runs there
		// after the delay even though this activity is finishing.
		if (null != mDoAfterLogin) {
			(new Handler()).postDelayed(mDoAfterLogin, 500);
		}
	}
	
	private void activateToServer(String password, int isPrivate) {
		ActivationManager.getInstance().activatePassword2(password, isPrivate);
	}
	
	/**
	 * Loads the persisted count and lockout time; setWrongTimesCase reads both, so this must run
	 * before it.
	 */
	private void getPasswordWrongParams(){
		wrongTimes = NotificationSettings.getInstance().getVolume();
		remainingTime = NotificationSettings.getInstance().getLastUpdateTime();
	}
	
	/**
	 * Persists the new count before refreshing the UI; passing false makes a third or later
	 * failure start a new lockout of computed length instead of resuming the old one.
	 */
	private void handlePasswordWrong(){
		wrongTimes++;
		NotificationSettings.getInstance().setVolume(wrongTimes);
		SharedPreferenceUtilMoreSettings.SaveLocalProptiesForMore(PasswordLoginActivity.this);
		passwordEdit.setText("");
		setWrongTimesCase(false);
	}
	
	private void initViews(){
		passwordEdit = (EditText) findViewById(R.id.password_login_edit);
		passwordEdit.setTypeface(Typeface.SANS_SERIF);
		
		loginBtn = (Button) findViewById(R.id.password_login_btn);
		loginBtn.setOnClickListener(this);
		
		forgotPasswordText = (TextView) findViewById(R.id.password_login_forgetpassword);
		forgotPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgotPasswordText.getPaint().setAntiAlias(true);
		forgotPasswordText.setOnClickListener(this);
		
		passwordActivteTip = (TextView) findViewById(R.id.tv_tip);
		
		// true resumes any lockout still pending from the stored remaining time.
		setWrongTimesCase(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_login);
		GaTracker.getInstance().trackScreen("PasswordLoginActivity");
		removeViewPadding();
		setStatusBarResource(R.color.transparent);
		TZLog.d(TAG, "oncreate");
		DTApplication.getInstance().setIsPasswordLoginShowing(true);

		type = getIntent().getStringExtra("type");
		phoneOrEmail = getIntent().getStringExtra("phoneOrEmail");
		data = getIntent().getStringExtra("data");
		isPrivateNumber = getIntent().getIntExtra("isPrivateNumber",0);
		canbeFinish = getIntent().getBooleanExtra("should_finished", false);
		activityNeedToFinish =getIntent().getStringExtra(ACTIVITY_NEED_FINISH);
		if(activityNeedToFinish != null){
			activitiesToFinish.add(activityNeedToFinish);
		}
		// The bind list and social-login id are read only for private numbers; otherwise list
		// stays null.
		if(isPrivateNumber == 1){
			bindList = getIntent().getStringExtra("bindList");
			list = parseJsonToString(bindList);
			facebookId = getIntent().getStringExtra("facebookId");
		}
		// Must come before initViews, which renders the hint and lockout from these values.
		getPasswordWrongParams();
		initViews();

		showPasswordActivateTip();
		
		// back press is consumed and ignored
		registerBackPressedCallback(true, new Runnable() {
			
			@Override
			public void run() {
				
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DTApplication.getInstance().setIsPasswordLoginShowing(false);
		TZLog.d(TAG, "ondestroy");
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		
		if(intent.getStringExtra("type") != null && !intent.getStringExtra("type").isEmpty()){
			type = intent.getStringExtra("type");
		}
		
		if(intent.getStringExtra("phoneOrEmail") != null && !intent.getStringExtra("phoneOrEmail").isEmpty()){
			phoneOrEmail = intent.getStringExtra("phoneOrEmail");
		}
		
		if(intent.getStringExtra("data") != null && !intent.getStringExtra("data").isEmpty()){
			data = intent.getStringExtra("data");
		}

		canbeFinish = intent.getBooleanExtra("should_finished", false);
		
		TZLog.d(TAG, "onNewIntent." + intent.getStringExtra(ACTIVITY_NEED_FINISH));
		activityNeedToFinish = intent.getStringExtra(ACTIVITY_NEED_FINISH);
		if(activityNeedToFinish != null){
			activitiesToFinish.add(activityNeedToFinish);
		}
		canbeFinish = intent.getBooleanExtra("should_finished", false);
		
		getPasswordWrongParams();
		setWrongTimesCase(true);
		showPasswordActivateTip();
	}
	
	private void setWrongTimesCase(boolean isRefresh){
		// With one wrong attempt the hint is filled with 3 - 1 = 2 tries left.
		if(wrongTimes > 0 && wrongTimes < 3){
			String wrongTries = String.format(getResources().getString(R.string.password_wrong_try), 3 - wrongTimes);
			passwordEdit.setHint(wrongTries);
		}else if(wrongTimes >= 3){
			// When refreshing at 3 or more, the lock is applied only if time remains; with 0 left
			// this method leaves the field and button as they are.
			if(isRefresh){
				if(remainingTime > 0){
					TZLog.d(TAG, "remainingTime...." + remainingTime);
					showPasswordDisableRemaining(true);
				}
			}else{
				showPasswordDisableRemaining(false);
			}
		}else{
			passwordEdit.setHint(R.string.dingtonepassword);
			passwordEdit.setEnabled(true);
			loginBtn.setEnabled(true);
			loginBtn.setTextColor(getResources().getColor(R.color.TextColorWhite));
		}
	}
	
	private void showPasswordDisableRemaining(boolean isRefresh){
		// Lockout doubles per extra failure: 3 wrong gives 2^0 = 1 minute, 4 gives 2, 5 gives 4.
		int minutes = (int) Math.pow(2, wrongTimes-3);
		passwordEdit.setEnabled(false);
		loginBtn.setEnabled(false);
		loginBtn.setTextColor(getResources().getColor(R.color.gray_A0A0A0));
		if(isRefresh){
			DTApplication.getInstance().startWrongTimesTimer(remainingTime);
		}else{
			// A fresh lockout runs minutes converted to milliseconds, for example 4 wrong attempts
			// gives 2 * 60 * 1000 = 120000.
			DTApplication.getInstance().startWrongTimesTimer(minutes*60*1000);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Guarded because onResume can run again without an onStop between, and registering twice
		// throws in EventBus.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		// A pending deactivation notice is shown over the lock screen on every resume until it is
		// cleared elsewhere.
		if (DtAppInfo.getInstance().isNotifyPending()) {
			DeactivateManager.showDeactivateMyselfDialog();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleActivatePasswordEvent(ActivatePasswordEvent event){
		DTActivationResponse response = event.getResponse();
		
		if (response == null) {
			Toast toast = Toast.makeText(PasswordLoginActivity.this, R.string.password_activate_failed, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			passwordEdit.setText("");
			return;
		}
		
		if (response.getErrCode() == 0) {	
			if (phoneOrEmail != null) {
				if(phoneOrEmail.equals("email")){
					DtAppInfo.getInstance().setCallStatus(3);
					// The email is saved only when no email is stored yet in getAdwordsInfo, which
					// recovery later reads as the stored email.
					if(DtAppInfo.getInstance().getAdwordsInfo() == null || DtAppInfo.getInstance().getAdwordsInfo().isEmpty()){
						DtAppInfo.getInstance().saveActivatedEmail(data);
					}
				}else if(phoneOrEmail.equals("phone")){
					DtAppInfo.getInstance().setCallStatus(1);
					// Likewise the phone is saved only when getDeviceName is still empty.
					if (DtAppInfo.getInstance().getDeviceName() == null || DtAppInfo.getInstance().getDeviceName().isEmpty()) {
						DtAppInfo.getInstance().setDeviceName(data);
					}
				}
			}
			SharedPreferencesUtil.SaveLocalProptiesForActivation();
			ActivationUtil.onActivationSuccess(response, PasswordLoginActivity.this);
		} else if(response.getErrCode() == 60303) {
			// With no tries left the field is not cleared; with some left the toast shows the
			// count, for example remainNum 2 gives the wrong-password text followed by the
			// two-tries hint.
			if(response.remainNum <= 0) {
				Toast toast = Toast.makeText(PasswordLoginActivity.this, R.string.password_wrong_limited, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			} else {
				String wrongTries = String.format(getResources().getString(R.string.password_wrong_try), response.remainNum);
				Toast toast = Toast.makeText(PasswordLoginActivity.this, getResources().getString(R.string.password_wrong)+ " " + wrongTries, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
				passwordEdit.setText("");
			}
		} else {
			// Other error codes show the limit message only for a negative remainNum.
			if (response.remainNum < 0) {
				Toast toast = Toast.makeText(PasswordLoginActivity.this, R.string.password_wrong_limited, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			} else {
				Toast toast = Toast.makeText(PasswordLoginActivity.this, R.string.password_activate_failed, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
				passwordEdit.setText("");
			}
		}
	}
	
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleRecoverPasswordEvent(RecoverPasswordEvent event){
		DTRestCallBase response = event.getResponse();
		dismissWaitingDialog();
		if (response.getResult() == 1) {
			ActivationManager.getInstance().setLastRegisterTime(System.currentTimeMillis());
			noCode = 0;
			startToGetAccessCode();
		} else if (response.getResult() == 0) {
			noCode += 1;
			Toast.makeText(PasswordLoginActivity.this, R.string.recover_password_failed, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handlePasswordWrongTimeEvent(PasswordWrongTimeEvent event){
		if(event.getRemainingTime() > 0){
			String wrongTries = String.format(getResources().getString(R.string.password_wrong_after), longToTimeStr(event.getRemainingTime()));
			passwordEdit.setHint(wrongTries);
		}else{
			if(passwordEdit != null){
				passwordEdit.setEnabled(true);
				passwordEdit.setHint(R.string.dingtonepassword);
			}
			if(loginBtn != null){
				loginBtn.setEnabled(true);
				loginBtn.setTextColor(getResources().getColor(R.color.TextColorWhite));
			}
		}
	}
	
	/**
	 * Milliseconds are truncated to whole seconds: 125000 gives 2 minutes 5 seconds, 120000 gives
	 * only minutes, 45000 only seconds, and anything under one second gives "0" seconds.
	 */
	private String longToTimeStr(long leave1){
		int leave2 = (int) (leave1/1000);
		int m = leave2/60;
		int s = leave2%60;
		String leaveTime = null;
		String fengZhong = getResources().getString(R.string.password_wrong_after_minutes);
		String miao = getResources().getString(R.string.password_wrong_after_seconds);
		if(m != 0 && s != 0){
			leaveTime = String.valueOf(m)+" "+fengZhong+" "+String.valueOf(s)+" "+miao;
		}else if(m == 0){
			leaveTime = String.valueOf(s)+" "+miao;
		}else if(s == 0){
			leaveTime = String.valueOf(m)+" "+fengZhong;
		}
		return leaveTime;
	}
	
	/**
	 * Activate mode recovers by the typed email or phone in data; otherwise the stored email is
	 * preferred over the stored phone, with the getRingState value passed as the country code.
	 */
	private void recoverPasswordToServer() {
		DTRecoverPasswordCmd recoverPasswordCmd = new DTRecoverPasswordCmd();
		if (type != null && type.equals(START_FOR_ACTIVATE)) {
			if (phoneOrEmail != null && phoneOrEmail.equals("email")) {
				recoverPasswordCmd.type = 1;
				recoverPasswordCmd.json = DTRecoverPasswordCmd.toJsonRep("email",
						data, DTSystemContext.getCountryCode());
				recoverPasswordCmd.userId = DtAppInfo.getInstance().getUserIdValue();
				recoverPasswordCmd.noCode = noCode;
				recoverType = 1;
			} else if (phoneOrEmail != null && phoneOrEmail.equals("phone")) {
				// A private number with several bound entries opens the chooser; with one entry
				// that entry becomes data, and if it is the email an email command is sent
				// instead.
				if (isPrivateNumber == 1) {
					if (list != null) {
						if (list.length > 1) {
							showChooseDialog();
							return;
						} else if(list.length == 1) {
							data = list[0];
							showWaitingDialog(R.string.wait);
							if (isHasEmail) {
								recoverEmailPasswordToServer(data);
								return;
							}
						}
					} else {
						// With no bound entries but a social-login id, the tip is shown and
						// nothing is sent.
						if (null != facebookId && !facebookId.isEmpty()) {
							showFacebookTip();
							return;
						}
					}
				}
				recoverPasswordCmd.type = 2;
				int countryCode;
				// The country code is taken from the number's own prefix when it can be found,
				// else from the device.
				String ddCountryCode = DtUtil.getCountryCodeByPhoneNumber(data);
				if (null != ddCountryCode && !ddCountryCode.isEmpty()) {
					countryCode = Integer.parseInt(ddCountryCode);
				} else {
					countryCode = (int) DTSystemContext.getCountryCode();
				}
				recoverPasswordCmd.json = DTRecoverPasswordCmd.toJsonRep("phoneNumber",
						data, countryCode);
				recoverPasswordCmd.userId = DtAppInfo.getInstance().getUserIdValue();
				recoverPasswordCmd.noCode = noCode;
				recoverType = 2;
			}
		} else {
			if (DtAppInfo.getInstance().getAdwordsInfo() != null
					&& !DtAppInfo.getInstance().getAdwordsInfo().isEmpty()) {
				recoverPasswordCmd.type = 1;
				recoverPasswordCmd.json = DTRecoverPasswordCmd.toJsonRep("email", DtAppInfo
						.getInstance().getAdwordsInfo(), DtAppInfo.getInstance().getRingState());
				recoverPasswordCmd.noCode = noCode;
				recoverType = 1;
			} else if (DtAppInfo.getInstance().getPendingAdInfo() != null
					&& !DtAppInfo.getInstance().getPendingAdInfo().isEmpty()) {
				recoverPasswordCmd.type = 2;
				recoverPasswordCmd.json = DTRecoverPasswordCmd.toJsonRep("phoneNumber", DtAppInfo
						.getInstance().getPendingAdInfo(), DtAppInfo.getInstance().getRingState());
				recoverPasswordCmd.noCode = noCode;
				recoverType = 2;
			}
		}
		TpClient.getInstance().recoverPassword(recoverPasswordCmd);	
	}
	
	/**
	 * Builds and sends an email command on its own, bypassing the mode checks; used after a choice
	 * is made in the dialog.
	 */
	private void recoverEmailPasswordToServer(String email){
		DTRecoverPasswordCmd recoverPasswordCmd = new DTRecoverPasswordCmd();
		recoverPasswordCmd.type = 1;
		recoverPasswordCmd.json = DTRecoverPasswordCmd.toJsonRep("email",
				email, DTSystemContext.getCountryCode());
		recoverPasswordCmd.userId = DtAppInfo.getInstance().getUserIdValue();
		recoverPasswordCmd.noCode = noCode;
		recoverType = 1;
		TpClient.getInstance().recoverPassword(recoverPasswordCmd);
	}
	
	/**
	 * Same for a phone entry, with the country code picked as in recoverPasswordToServer.
	 */
	private void recoverPhonePasswordToServer(String phone){
		DTRecoverPasswordCmd recoverPasswordCmd = new DTRecoverPasswordCmd();
		recoverPasswordCmd.type = 2;
		int countryCode;
		String ddCountryCode = DtUtil.getCountryCodeByPhoneNumber(phone);
		if (null != ddCountryCode && !ddCountryCode.isEmpty()) {
			countryCode = Integer.parseInt(ddCountryCode);
		} else {
			countryCode = (int) DTSystemContext.getCountryCode();
		}
		recoverPasswordCmd.json = DTRecoverPasswordCmd.toJsonRep("phoneNumber",
				phone, countryCode);
		recoverPasswordCmd.userId = DtAppInfo.getInstance().getUserIdValue();
		recoverPasswordCmd.noCode = noCode;
		recoverType = 2;
		TpClient.getInstance().recoverPassword(recoverPasswordCmd);
	}
	
	/**
	 * Opens the email or phone verification screen for the latest request, passing the mode so it
	 * can tell activation from recovery; an empty address shows a toast instead.
	 */
	private void startToGetAccessCode() {
		if (recoverType == 1) {
			Intent intent = new Intent(this, LinkEmailAddressForPasswordProtectionActivity.class);
			String email;
			if (type != null && type.equals(START_FOR_ACTIVATE)) {
				intent.putExtra("type", START_FOR_ACTIVATE);
				email = data;
			} else {
				intent.putExtra("type", RECOVER_PASSWORD_TYPE);
				email = DtAppInfo.getInstance().getAdwordsInfo();
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (email != null && !email.isEmpty()) {
				intent.putExtra("email", email);
				intent.putExtra("noCode", noCode);
				startActivity(intent);
			} else {
				Toast.makeText(PasswordLoginActivity.this, R.string.email_is_empty, Toast.LENGTH_SHORT).show();
			}
		} else if (recoverType == 2) {
			Intent intent = new Intent(this, LinkPhoneForPasswordProtectionActivity.class);
			String phone;
			if (type != null && type.equals(START_FOR_ACTIVATE)) {
				intent.putExtra("type", START_FOR_ACTIVATE);
				phone = data;
			} else {
				intent.putExtra("type", RECOVER_PASSWORD_TYPE);
				phone = DtAppInfo.getInstance().getPendingAdInfo();
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (phone != null && !phone.isEmpty()) {
				intent.putExtra("phoneNumber", phone);
				intent.putExtra("noCode", noCode);
				startActivity(intent);
			} else {
				Toast.makeText(PasswordLoginActivity.this, R.string.phone_is_empty, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Static accessors let the chooser's click listener read and write data and send commands on
	 * this instance.
	 */
	public static String getData(PasswordLoginActivity mActivity) {
		return mActivity.data;
	}
	
	public static void setData(PasswordLoginActivity mActivity, String data) {
		mActivity.data = data;
	}
	
	public static void recoverEmailPassword(PasswordLoginActivity mActivity, String email) {
		mActivity.recoverEmailPasswordToServer(email);
	}
	
	public static void recoverPhonePassword(PasswordLoginActivity mActivity, String phone) {
		mActivity.recoverPhonePasswordToServer(phone);
	}
	
	/**
	 * Toggles on its own flag rather than the real keyboard state, and does nothing while a
	 * lockout disables the field.
	 */
	public void showInputMethod(View v) {
		if (!passwordEdit.isEnabled()) {
			return;
		}
		if (!isInputMethodShowing) {
			isInputMethodShowing = true;
			ToolsForAll.ShowInputMethod(PasswordLoginActivity.this);
		} else {
			isInputMethodShowing = false;
			ToolsForAll.hideSoftInputMethod(PasswordLoginActivity.this);
		} 
	}
	
	private void showPasswordActivateTip() {
		if (type != null && type.equals(START_FOR_ACTIVATE)) {
			passwordActivteTip.setVisibility(View.VISIBLE);
		} else {
			passwordActivteTip.setVisibility(View.GONE);
		}
	}
	
	/**
	 * org.json's optString returns "" for missing keys, so missing and empty entries are both
	 * skipped; bad JSON is only logged, and null is returned rather than an empty array when
	 * nothing is found.
	 */
	private String[] parseJsonToString(String bindList) {
		ArrayList<String> strList = new ArrayList<String>();
		try {
			JSONObject json = new JSONObject(bindList);
			if (json.optString("email") != null && !json.optString("email").isEmpty()) {
				isHasEmail = true;
				strList.add(json.optString("email"));
			}
			if (json.optString("phone1") != null && !json.optString("phone1").isEmpty() ) {
				strList.add(json.optString("phone1"));
			}
			if (json.optString("phone2") != null && !json.optString("phone2").isEmpty()) {
				strList.add(json.optString("phone2"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String[] mList = null;
		if (strList.size() > 0) {
			mList = new String[strList.size()];
			for (int i = 0; i < strList.size(); i++) {
				mList[i] = strList.get(i);
			}
		}
		return mList;
	}
	
	/**
	 * Phone entries are formatted for display while the email, always first when present, is shown
	 * as stored.
	 */
	private void showChooseDialog() {
		String[] items;
		if (!isHasEmail) {
			items = new String[list.length];
			for (int i = 0; i < list.length; i++) {
				items[i] = DtUtil.getFormatedPrivatePhoneNumber(list[i]);
			}
		} else {
			// the email, when present, is the first entry and is shown unformatted
			items = new String[list.length];
			for (int i = 0; i < list.length; i++) {
				if (i > 0) {
					items[i] = DtUtil.getFormatedPrivatePhoneNumber(list[i]);
				} else {
					items[i] = list[i];
				}
				
			}
		}
		if (items.length == 0) {
			return;
		}
		
		DialogFactory.showDialog(this, null, null, items, null,new DialogFactory.ItemClickListener() {
			
			@Override
			public void onClick(int postion) {
				// The chosen raw entry, not its formatted label, becomes data, and an "@" decides
				// whether an email or a phone command is sent.
				if (postion < items.length) {
					showWaitingDialog(R.string.wait);
					String selected = list[postion];
					PasswordLoginActivity.setData(PasswordLoginActivity.this, selected);
					if (selected.contains("@")) {
						recoverEmailPassword(PasswordLoginActivity.this, PasswordLoginActivity.getData(PasswordLoginActivity.this));
					} else {
						PasswordLoginActivity.recoverPhonePassword(PasswordLoginActivity.this, PasswordLoginActivity.getData(PasswordLoginActivity.this));
					}
				}
			}
		});
	}
	
	/**
	 * Built on the application's current activity; pressing OK closes this screen.
	 */
	private void showFacebookTip() {
		Context context2 = DTApplication.getInstance().getCurrentActivity();
		CustomDialog.createOneButtonDialog(context2, context2.getResources().getString(R.string.tips), context2.getResources().getString(R.string.facebook_login_text), null, context2.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		
	}

	/**
	 * false leaves navigation to the caller; a successful unlock still finishes this screen and
	 * runs the after-login action.
	 */
	public void setJump2Main(boolean isJump2Main) {
		this.isJump2Main = isJump2Main;
	}
	
	public void setDoAfterLogin(Runnable doAfterLogin) {
		this.mDoAfterLogin = doAfterLogin;
	}
}
