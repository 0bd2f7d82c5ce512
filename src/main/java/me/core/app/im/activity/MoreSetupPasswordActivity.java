/*
 * A single screen that sets up, changes, recovers or activates a password, with the mode taken
 * from the "type" intent extra and kept in witchType. onCreate reads the mode and builds the
 * views, and switchUI adapts the layout to that mode. The OK button checks that the new password
 * is 6 to 16 characters and matches its confirmation, then sends a setup or modify command through
 * TpClient. Server replies come back as EventBus events on the main thread, but only while the
 * activity is registered, from onResume until onStop. On success the MD5 of the new password is
 * stored locally, and that stored hash is what later modify attempts are checked against.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.core.app.im.datatype.DTModifyPasswordCmd;
import me.core.app.im.datatype.DTRecoverPasswordCmd;
import me.core.app.im.datatype.DTSetupPasswordCmd;
import me.core.app.im.event.ActivatePasswordEvent;
import me.core.app.im.event.ModifyPasswordEvent;
import me.core.app.im.event.RecoverPasswordEvent;
import me.core.app.im.event.SetupPasswordEvent;
import me.core.app.im.manager.ActivationManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferenceUtilMoreSettings;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.activation.ActivationUtil;
import app.dialog.CustomDialog;
import stats.AnalyticsTracker;

public class MoreSetupPasswordActivity extends DTActivity implements View.OnClickListener {
	
	/**
	 * Mode values compared against the "type" extra; ACTIVATE_PASSWORD is also passed on to
	 * PasswordLoginActivity after an activation-mode change succeeds.
	 */
	public static final String SETUP_PASSWORD = "setup";
	public static final String MODIFY_PASSWORD = "modify";
	public static final String RECOVER_PASSWORD = "recover";
	public static final String ACTIVATE_PASSWORD = "activate";
	public static final String BACKUP_SETUP_PASSWORD = "backupSetup";
    
	private static String TAG = "MoreSetupPasswordActivity";
	private LinearLayout mBackLayout;
	private Button mOkBtn;
	private EditText mPassword, mConfirmPassword,mCurrentPassword;
	private RelativeLayout mCurrentPasswordLayout;
	private RelativeLayout mPasswordLayout, mConfirmPasswordLayout;
	private TextView title;
	private TextView backupPasswordNotify;
	private String witchType;
	private String commitedPassword;    //the new password user inputed;
	private String password; 			//current password;
	/**
	 * Set to 1 when recovery used the getAdwordsInfo value, or 2 when it used getPendingAdInfo;
	 * startToGetAccessCode reads it after a successful recovery and does nothing while it is still
	 * 0.
	 */
	private int recoverType;
	/**
	 * Counts failed recovery replies since the last success; it is sent with each recover command
	 * and passed on to the access-code screen, and reset to 0 on success.
	 */
	private int noCode = 0;
	private ImageView currnetPasswordClearBtn;
	private ImageView passwordClearBtn;
	private ImageView confirmPasswordClearBtn;
	
	private void activateToServer(String password,int noCode) {
		ActivationManager.getInstance().activatePassword2(password, noCode);
	}
	
	/**
	 * Prefers the main activity's startScreenProtection and falls back to this activity's own when
	 * getMainActivity returns null.
	 */
	private void backToScreenProtect() {
		DTActivity mainActivity = (DTActivity)DTApplication.getInstance().getMainActivity();
    	if(mainActivity != null){
    		mainActivity.startScreenProtection(false);
    	} else {
    		startScreenProtection(false);
    	} 
	}

	
	/**
	 * The stored key is compared with both the MD5 of the raw input and the MD5 of its URI-encoded
	 * form, so either stored form matches; for example "a b" and "a%20b" hash differently. Empty
	 * input is rejected even if a digest would match.
	 */
	private boolean checkCurrentPassword() {
		String lastPasswordInputed = mCurrentPassword.getText().toString();
		String lastPassword1 = DtUtil.md5HexDigest(lastPasswordInputed);
		String lastPassword2 = DtUtil.md5HexDigest(Uri.encode(lastPasswordInputed));
		String lastPassword = NotificationSettings.getInstance().getLastSoundKey();
		if(lastPasswordInputed != null && !lastPasswordInputed.isEmpty() && (lastPassword1.equals(lastPassword) || lastPassword2.equals(lastPassword))) return true;
		return false;
	}
	
	/**
	 * If the "type" extra is missing, this shows a toast and finishes, and onCreate then checks
	 * witchType for null because finish() does not stop onCreate. In recover and activate modes
	 * the "password" extra becomes the credential sent as currentPassword.
	 */
	private void getIntentType() {
		witchType = getIntent().getStringExtra("type");
		if(witchType == null) {
			Toast.makeText(this, "unknow error!!!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else {
			if(witchType.equals(RECOVER_PASSWORD) || witchType.equals(ACTIVATE_PASSWORD)) {
				password = getIntent().getStringExtra("password");
			}
		}
	}
	
	private void goToPasswordActivate(){
        Intent intent = new Intent(this,PasswordLoginActivity.class);
        intent.putExtra("type",ACTIVATE_PASSWORD);
        intent.putExtra("should_finished", true);
        startActivity(intent);
    }

	/**
	 * Each of the three fields gets a watcher that shows its clear button only while the field is
	 * non-empty. switchUI is called last because it needs title and backupPasswordNotify to be
	 * bound.
	 */
	private void initViews() {
		mCurrentPasswordLayout = (RelativeLayout)findViewById(R.id.setup_password_password_current_layout);
		mPasswordLayout = (RelativeLayout)findViewById(R.id.setup_password_password_layout);
		mConfirmPasswordLayout = (RelativeLayout)findViewById(R.id.setup_password_password_confirm_layout);
		
		mBackLayout = (LinearLayout)findViewById(R.id.setup_password_back);
		mBackLayout.setOnClickListener(this);
		currnetPasswordClearBtn = (ImageView) findViewById(R.id.setup_password_password_current_clear_btn);
		currnetPasswordClearBtn.setOnClickListener(this);
		passwordClearBtn = (ImageView) findViewById(R.id.setup_password_password_clear_btn);
		passwordClearBtn.setOnClickListener(this);
		confirmPasswordClearBtn = (ImageView) findViewById(R.id.setup_password_password_confirm_clear_btn);
		confirmPasswordClearBtn.setOnClickListener(this);
		
		mOkBtn = (Button)findViewById(R.id.setup_password_ok_btn);
		mOkBtn.setOnClickListener(this);
		
		mPassword = (EditText)findViewById(R.id.setup_password_password_edit);
		mPassword.setTypeface(Typeface.SANS_SERIF);
		mPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString() == null || s.toString().isEmpty()) {
					passwordClearBtn.setVisibility(View.GONE);
				} else {
					passwordClearBtn.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		mCurrentPassword = (EditText)findViewById(R.id.setup_password_password_current);
		mCurrentPassword.setTypeface(Typeface.SANS_SERIF);
		mCurrentPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString() == null || s.toString().isEmpty()) {
					currnetPasswordClearBtn.setVisibility(View.GONE);
				} else {
					currnetPasswordClearBtn.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		mConfirmPassword = (EditText)findViewById(R.id.setup_password_password_confirm);
		mConfirmPassword.setTypeface(Typeface.SANS_SERIF);
		
		mConfirmPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString() == null || s.toString().isEmpty()) {
					confirmPasswordClearBtn.setVisibility(View.GONE);
				} else {
					confirmPasswordClearBtn.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		
		title = (TextView)findViewById(R.id.setup_password_title);
		backupPasswordNotify = (TextView)findViewById(R.id.backup_setup_password);
		switchUI();
	}

	
	/**
	 * Length is checked first, with 6 to 16 inclusive accepted: 5 characters fail and 16 pass. The
	 * match with the confirm field is checked only once the length passes. Either failure clears
	 * both new-password fields and shows a one-button dialog.
	 */
	private boolean isPasswordRegular() {
		int passwordLength = mPassword.getText().toString().length();
		if(passwordLength < 6 || passwordLength > 16) {
			showDialog(getResources().getString(R.string.more_setup_password), getResources().getString(R.string.more_setup_password_length_tip),"OK");
			mPassword.setText("");
			mConfirmPassword.setText("");
			return false;
		} else {
			if(!mPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
				showDialog(getResources().getString(R.string.more_setup_password), getResources().getString(R.string.more_setup_password_confirm_tip),"OK");
				mPassword.setText("");
				mConfirmPassword.setText("");
				return false;
			} else {
				return true;
			}
		}
	}
	
	/**
	 * currentPassword is the stored hash in modify mode, or the intent's password in recover and
	 * activate modes, while currentPassword2 carries the raw text of the current-password field,
	 * which switchUI hides outside modify mode. commitedPassword is recorded here so
	 * savePasswordToLocal can hash it when the reply succeeds.
	 */
	private void modifyPasswordToServer(String currentPassword) {
		showWaitingDialog(R.string.wait);
		DTModifyPasswordCmd cmd = new DTModifyPasswordCmd();
		commitedPassword = mPassword.getText().toString();
		cmd.currentPassword = currentPassword;
		cmd.currentPassword2 = mCurrentPassword.getText().toString();
		cmd.newPassword = commitedPassword;
		cmd.userId = Long.valueOf(AccountManager2.getInstance().getUserIdValue());
		TpClient.getInstance().modifyPassword(cmd);
	}
	
	/**
	 * The email value is preferred when both are non-empty; the value goes under the "email" key
	 * for type 1 and under "phoneNumber" for type 2, and recoverType records which branch ran.
	 */
	private void recoverPasswordToServer() {
		showWaitingDialog(R.string.wait);
		DTRecoverPasswordCmd cmd = new DTRecoverPasswordCmd();
		if(AccountManager2.getInstance().getAdwordsInfo() != null && !AccountManager2.getInstance().getAdwordsInfo().isEmpty()) {
			cmd.type = 1;
			cmd.json = DTRecoverPasswordCmd.toJsonRep("email", AccountManager2.getInstance().getAdwordsInfo(), AccountManager2.getInstance().getRingState());
			cmd.noCode = noCode;
			recoverType = 1;
		} else if(AccountManager2.getInstance().getPendingAdInfo() != null && !AccountManager2.getInstance().getPendingAdInfo().isEmpty()) {
			cmd.type = 2;
			cmd.json = DTRecoverPasswordCmd.toJsonRep("phoneNumber", AccountManager2.getInstance().getPendingAdInfo(), AccountManager2.getInstance().getRingState());
			cmd.noCode = noCode;
			recoverType = 2;
		}
		TpClient.getInstance().recoverPassword(cmd);
	}
	
	/**
	 * Stores the MD5 of the new password as the key that checkCurrentPassword compares against,
	 * persists the settings and marks the app as passed; a null or empty commitedPassword leaves
	 * all of this untouched.
	 */
	private void savePasswordToLocal() {
		if(commitedPassword != null && !commitedPassword.isEmpty()) {
			NotificationSettings.getInstance().setLastSoundKey(DtUtil.md5HexDigest(commitedPassword));
			SharedPreferenceUtilMoreSettings.SaveLocalProptiesForMore(this);
			DTApplication.getInstance().setPassed(true);
		}
	}
	

	
	/**
	 * Records commitedPassword before sending so the success handler can save it.
	 */
	private void setupPasswordToServer() {
		showWaitingDialog(R.string.wait);
		DTSetupPasswordCmd cmd = new DTSetupPasswordCmd();
		commitedPassword = mPassword.getText().toString();
		cmd.password = commitedPassword;
		TpClient.getInstance().setupPassword(cmd);
	}
	
	/**
	 * The "forget password" button starts recovery straight away without closing this screen; the
	 * OK button only dismisses the dialog.
	 */
	private void showCurrentPasswordErrorDialog() {
		CustomDialog.createTwoButtonDialog(MoreSetupPasswordActivity.this, getString(R.string.modify_password), getString(R.string.password_current_error_tip), null, getString(R.string.forgetpassword), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
                recoverPasswordToServer();
			}
		}, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	private void showDialog(String title, String tip,String buttonText) {
		CustomDialog.createOneButtonDialog(this, title, tip, null, buttonText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();
			}
		});
	}
	
	/**
	 * recoverType chooses the email or phone screen. The value is read again, and if it has become
	 * empty a toast is shown and nothing starts. noCode is already 0 here because the recover
	 * handler resets it before calling this method. REORDER_TO_FRONT brings an existing instance
	 * of the target forward.
	 */
	private void startToGetAccessCode() {
    	if(recoverType == 1) {
    		Intent intent = new Intent(this, LinkEmailAddressActivity.class);
        	intent.putExtra("type", "recoverPassword");
        	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	String emailAddress = AccountManager2.getInstance().getAdwordsInfo();
        	if(emailAddress == null || emailAddress.isEmpty()) {
        		Toast.makeText(this, R.string.email_is_empty, Toast.LENGTH_SHORT).show();
        		return;
        	} else {
        		intent.putExtra("email", emailAddress);
        		intent.putExtra("noCode", noCode);
        		startActivity(intent);
        	}
    	} else if(recoverType == 2) {
    		Intent intent = new Intent(this, LinkSecondPhoneActivity.class);
    		LinkSecondPhoneActivity.putTriggerSource(intent, MoreSetupPasswordActivity.class);
        	intent.putExtra("type", "recoverPassword");
        	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	String phoneNumber = AccountManager2.getInstance().getPendingAdInfo();
    		if(phoneNumber == null || phoneNumber.isEmpty()) {
        		Toast.makeText(this, R.string.phone_is_empty, Toast.LENGTH_SHORT).show();
        		return;
        	} else {
        		intent.putExtra("phoneNumber", phoneNumber);
        		intent.putExtra("noCode", noCode);
        		startActivity(intent);
        	}
    	}
    	
    }
	
	private void switchUI() {
		LinearLayout ll = (LinearLayout)mCurrentPasswordLayout.getParent();
		LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) ll.getLayoutParams();
		if(witchType.equals(MODIFY_PASSWORD)) {
			mCurrentPasswordLayout.setVisibility(View.VISIBLE);
			layoutParams.weight = 3f;
			title.setText(R.string.modify_password);
		} else if(witchType.equals(BACKUP_SETUP_PASSWORD)) {
			mCurrentPasswordLayout.setVisibility(View.GONE);
			layoutParams.weight = 2.1f;
			title.setText(R.string.more_setup_password);
		} else if(witchType.equals(SETUP_PASSWORD)) {
			mCurrentPasswordLayout.setVisibility(View.GONE);
			layoutParams.weight = 1.8f;
			title.setText(R.string.more_setup_password);
		} else if(witchType.equals(RECOVER_PASSWORD)) {
			mCurrentPasswordLayout.setVisibility(View.GONE);
			layoutParams.weight = 1.8f;
			title.setText(R.string.recover_password);
		} else if(witchType.equals(ACTIVATE_PASSWORD)) {
			mCurrentPasswordLayout.setVisibility(View.GONE);
			layoutParams.weight = 1.8f;
			title.setText(R.string.recover_password);
		}
		
		if(witchType.equals(BACKUP_SETUP_PASSWORD)) {
			backupPasswordNotify.setVisibility(View.VISIBLE);
		} else {
			backupPasswordNotify.setVisibility(View.GONE);
		}
		ll.setLayoutParams(layoutParams);
	}
    
	/**
	 * A null response or any error code other than 0 and 60303 shows the generic failure toast; 0
	 * hands the response to ActivationUtil, and 60303 is shown as a wrong password.
	 */
	@Subscribe (threadMode = ThreadMode.MAIN)
    public void handleActivatePasswordEvent(ActivatePasswordEvent event) {
        DTActivationResponse response1 = (DTActivationResponse) event.getResponse();
        dismissWaitingDialog();
        if(response1 == null) {
        	Toast.makeText(this, R.string.password_activate_failed, Toast.LENGTH_SHORT).show();
        } else {
        	if(response1.getErrCode() == 0) {
                ActivationUtil.onActivationSuccess(response1,this);
            } else if(response1.getErrCode() == 60303){
            	Toast.makeText(this,R.string.password_wrong,Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.password_activate_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * A result of 1 counts as success. Recover mode turns off screen protection, resets the volume
     * and last update time to 0 and persists them. Activate mode opens PasswordLoginActivity.
     * Since finish() only schedules closing, savePasswordToLocal still runs afterwards in every
     * mode.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void handleModifyPasswordEvent(ModifyPasswordEvent event) {
    	DTRestCallBase response = (DTRestCallBase)event.getResponse();
    	dismissWaitingDialog();
    	if(response.getResult() == 1) {
    		AnalyticsTracker.getInstance().sendEvent("password_protection", "modify_password_success", null, 0L);
    		Toast toast = Toast.makeText(MoreSetupPasswordActivity.this, R.string.modify_password_success, Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
    		if(witchType.equals(RECOVER_PASSWORD)) {
    			startScreenProtection(false);
    			NotificationSettings.getInstance().setVolume(0);
    			NotificationSettings.getInstance().setLastUpdateTime(0L);
    			SharedPreferenceUtilMoreSettings.SaveLocalProptiesForMore(MoreSetupPasswordActivity.this);
    			finish();
    		} else if(witchType.equals(ACTIVATE_PASSWORD)) {
    			goToPasswordActivate();
    			finish();
    		} else {
    			finish();
    		}
    		savePasswordToLocal();
    	} else {
    		AnalyticsTracker.getInstance().sendEvent("password_protection", "modify_password_failed", null, 0L);
    		Toast.makeText(MoreSetupPasswordActivity.this, R.string.modify_password_failed, Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * A result of 1 records the time, resets noCode, opens the access-code screen and closes this
     * one. A result of 0 raises noCode so the next attempt reports one more failure. Any other
     * result only dismisses the waiting dialog.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void handleRecoverPasswordEvent(RecoverPasswordEvent event) {
    	DTRestCallBase response = (DTRestCallBase)event.getResponse();
    	dismissWaitingDialog();
    	if(response.getResult() == 1) {
    		ActivationManager.getInstance().setLastRegisterTime(System.currentTimeMillis());
    		noCode = 0;
    		startToGetAccessCode();
    		finish();
    	} else if(response.getResult() == 0) {
    		noCode++;
    		Toast.makeText(MoreSetupPasswordActivity.this, "recover password failed", Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * On success the unread mark is cleared and the new password is saved. Backup mode returns
     * RESULT_OK so the caller can tell setup completed; otherwise the result is left unset.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void handleSetupPasswordEvent(SetupPasswordEvent event) {
    	DTRestCallBase response = (DTRestCallBase)event.getResponse();
    	dismissWaitingDialog();
    	if(response.getResult() == 1) {
    		Toast.makeText(MoreSetupPasswordActivity.this, R.string.more_setup_password_password_success, Toast.LENGTH_SHORT).show();
    		NotificationSettings.getInstance().setHasUnreadMark(false);
    		savePasswordToLocal();
    		if(witchType.equals(BACKUP_SETUP_PASSWORD)) {
    			setResult(Activity.RESULT_OK);
    		}
    		finish();
    	} else {
    		Toast.makeText(MoreSetupPasswordActivity.this, R.string.more_setup_password_password_fail, Toast.LENGTH_SHORT).show();
    	}
    }

	/**
	 * The back button and the back-press callback share the same behaviour: recover mode restores
	 * screen protection before finishing. The OK path returns silently when CheckHasNetwork fails.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.setup_password_back) {
			if(witchType.equals(RECOVER_PASSWORD)) {
				backToScreenProtect();
			}
			finish();
		} else if(v.getId() == R.id.setup_password_ok_btn) {
			if(!ToolsForConnect.CheckHasNetwork(this)) return;
			if(isPasswordRegular()) {
				if(witchType.equals(SETUP_PASSWORD) || witchType.equals(BACKUP_SETUP_PASSWORD)) {
					setupPasswordToServer();
				} else if(witchType.equals(MODIFY_PASSWORD)){
					// Modify mode verifies the current password against the local hash before any
					// server call; a mismatch opens a dialog that offers recovery instead.
					if(checkCurrentPassword()) {
						modifyPasswordToServer(NotificationSettings.getInstance().getLastSoundKey());
					} else {
						showCurrentPasswordErrorDialog();
					}
				} else if(witchType.equals(RECOVER_PASSWORD) || witchType.equals(ACTIVATE_PASSWORD)) {
					modifyPasswordToServer(password);
				}
			}
		} else if(v.getId() == R.id.setup_password_password_clear_btn) {
			mPassword.setText("");
		} else if(v.getId() == R.id.setup_password_password_confirm_clear_btn) {
			mConfirmPassword.setText("");
		} else if(v.getId() == R.id.setup_password_password_current_clear_btn) {
			mCurrentPassword.setText("");
		}
	}

	/**
	 * The early return skips view setup when getIntentType has already finished the activity,
	 * because initViews and switchUI dereference witchType.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsTracker.getInstance().trackScreen(TAG);
		setContentView(R.layout.more_setup_password);
		getIntentType();
		if (witchType == null) {
			return;
		}
		initViews();
		registerBackPressedCallback(true, new Runnable() {
			
			@Override
			public void run() {
				if(witchType.equals(RECOVER_PASSWORD)) {
					backToScreenProtect();
				}
				MoreSetupPasswordActivity.this.finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * isRegistered prevents a second register call when the activity resumes again without having
	 * stopped, since EventBus rejects duplicate registration.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!EventBus.getDefault().isRegistered(this))EventBus.getDefault().register(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Unregistering here rather than in onPause means replies that arrive while the activity is
	 * paused but still visible are handled.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(EventBus.getDefault().isRegistered(this))EventBus.getDefault().unregister(this);
	}
}
