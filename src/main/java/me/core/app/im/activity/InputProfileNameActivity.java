/*
 * Asks the user for a display name, saves it to their profile, then sends a friend request to the
 * user given in the launch extras. initWelcomeInputMyname wires the name field: each edit is
 * checked for special characters and against a limit of 64, and afterTextChanged recolours the
 * continue button. Tapping the continue layout stores the trimmed name, queues a profile upload,
 * updates app preferences, sets up the buddy pair and finishes. Back moves the task to the
 * background instead of closing this screen.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.dialog.CloseCallback;
import app.callhistory.db.ContactDbManager;
import app.stats.AnalyticsEvents;
import app.stats.GaTracker;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.task.TaskManager;
import me.core.app.im.task.UploadMyProfileTask;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SpecialCharacterUtil;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.log.TZLog;

public class InputProfileNameActivity extends DTActivity implements
		View.OnClickListener {

	private LinearLayout m_input_myname_continue;
	private EditText m_welcome_myname_et;
	private Button m_input_myname_continue_btn;
	private final static String tag = "InputProfileNameActivity";
	public static final String USERNAME_KEY = "userName";
	public static final String USERID_KEY = "userId";
	public static final String DINGTONEID_KEY = "elraniaId";
	/**
	 * Shared by showInputKeyboard and the close callback to post delayed keyboard requests.
	 */
	private Handler mHandler = new Handler();
	private long mUserId = 0;
	private long mElraniaId = 0;
	private String mName;
	
	private void initWelcomeInputMyname() {
		this.m_input_myname_continue = (LinearLayout) this
				.findViewById(R.id.input_myname_continue);
		this.m_welcome_myname_et = (EditText) this
				.findViewById(R.id.welcome_myname_et);

		this.m_input_myname_continue_btn = (Button) this
				.findViewById(R.id.input_myname_continue_btn);

		// to show the soft input
		showInputKeyboard(this.m_welcome_myname_et);

		this.m_input_myname_continue_btn.setTextColor(getResources().getColor(
				R.color.btn_top_blue_gray_text_color));
		// The click listener goes on the surrounding LinearLayout, not the button, and onClick
		// matches that layout's id.
		this.m_input_myname_continue.setOnClickListener(this);

		this.m_welcome_myname_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, int start,
					int before, int count) {
				// Only the trimmed text is checked; 64 is passed as the limit to
				// isGreatThanNumbyte.
				final String str = s.toString().trim();
				if (SpecialCharacterUtil.isContainsSpecialCharacters(str)
						|| SpecialCharacterUtil.isGreatThanNumbyte(str, 64)) {

					// Runs when the warning is closed. It switches the window to adjust-pan and
					// re-shows the keyboard 200 ms later.
					CloseCallback closeCallback = new CloseCallback() {
                        
                        @Override
                        public void onCloseClick() {
                            
                            InputProfileNameActivity.this.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                            
                            mHandler.postDelayed(new Runnable(){
                                
    
                                @Override
                                public void run() {
                                    ToolsForAll.ShowInputMethod(InputProfileNameActivity.this);
                                }
                                
                            }, 200);
                            
                        }
                    };
					
					String toShow = SpecialCharacterUtil
							.CheckIsContainsSpecialCharactersAndGreatThanNum(
									str, InputProfileNameActivity.this, closeCallback,
									start, count);
					
					TZLog.d(tag, "onTextChanged...str=" + s.toString() + "; toShow=" + toShow);
					
					// setText re-enters this watcher with the replacement text, which is checked
					// again.
					m_welcome_myname_et.setText(toShow);
					
					Editable etable = m_welcome_myname_et.getText();
					// Puts the cursor at the trimmed length, so for "ab  " it sits at 2, before
					// the trailing spaces.
					Selection.setSelection(etable, etable.toString().trim().length());

										
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputName = s.toString().trim();
				// Empty input resets only the text colour; the blue background set by the else
				// branch stays.
				if (inputName.equals("")) {
					m_input_myname_continue_btn.setTextColor(getResources()
							.getColor(R.color.btn_top_blue_gray_text_color));
				} else {
					m_input_myname_continue_btn.setTextColor(getResources()
							.getColor(R.color.white));
					m_input_myname_continue_btn
							.setBackgroundResource(R.drawable.bg_ellipse_blue);
				}
			}

		});

	}

	private void onClickContinueButton() {
		TZLog.i(tag, "onClickContinueButton ");
		// The analytics event is sent even when the name turns out empty and nothing else happens.
		GaTracker.getInstance().sendEvent("friend",  AnalyticsEvents.ACTION_INPUT_NAME_CONTINUE, null, 0);
		
		String fullName = this.m_welcome_myname_et.getText().toString().trim();
		if (fullName.equals("")) {
			return;
		}
		// Updates the shared profile object, then saves it locally in the background and queues
		// the server upload.
		MyProfileManager.getProfile().fullName= fullName;
		ContactDbManager.saveDtUserProfileAsync(MyProfileManager.getProfile());
		UploadMyProfileTask uploadMyProfileTask = new UploadMyProfileTask();
		TaskManager.getInstance().enqueue(uploadMyProfileTask);

		// Each value change is followed by its SharedPreferencesUtil save call, which persists it.
		DtAppInfo.getInstance().setAdAllowed(false);
		SharedPreferencesUtil.SaveIsInputMyName();

		DtAppInfo.getInstance().setAutoInviteUrl("");
		SharedPreferencesUtil.SaveAutoInviteUrl();
		
		// mUserId and mElraniaId default to 0 when the extras are missing, and the request is
		// still sent with that id.
		InviteFriendUtil.sendFriendRequest(String.valueOf(mUserId), true, null);
		// mName is null when the USERNAME_KEY extra is missing.
		InviteFriendUtil.setupBuddyPair2(new DTUserItem(mUserId, mElraniaId, mName));
		GaTracker.getInstance().sendEvent("friend", "auto_add_frined", null, 0L);
		finish();

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.input_myname_continue) {

			this.onClickContinueButton();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GaTracker.getInstance().trackScreen(tag);
		Intent intent = getIntent();
		mUserId = intent.getLongExtra(USERID_KEY, 0);
		mElraniaId = intent.getLongExtra(DINGTONEID_KEY, 0);
		mName = intent.getStringExtra(USERNAME_KEY);
		TZLog.d(tag, "onCreate userId=" + mUserId);
		setContentView(R.layout.welcome_input_myname);
		this.initWelcomeInputMyname();
		
		registerBackPressedCallback(true, new Runnable() {
			
			@Override
			public void run() {
				// Backgrounds the task, so the user cannot go back past this screen without a
				// name.
				moveTaskToBack(true);
			}
		});
	}

	public void showInputKeyboard(final EditText editText) {

		// Waits 300 ms, then shows the keyboard and focuses the field.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				ToolsForAll.ShowInputMethod(InputProfileNameActivity.this);
				editText.requestFocus();
			}
		}, 300);
	}

}
