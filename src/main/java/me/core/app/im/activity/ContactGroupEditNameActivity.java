/*
 * Runs a screen for editing a contact group's name, and returns the new name to its caller through
 * setResult. getIntentData reads the current name, and init wires the input field. A TextWatcher
 * on that field keeps the clear and save controls in step with the text, and replaces text that
 * fails the SpecialCharacterUtil checks. Saving returns nothing when the trimmed name equals the
 * original. Otherwise it returns the ToolsForGroupName form of the name under INTENT_GROUP_NAME.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.CloseCallback;
import app.stats.GaTracker;
import me.core.app.im.util.SpecialCharacterUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForGroupName;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class ContactGroupEditNameActivity extends DTActivity implements View.OnClickListener {
	public static final String INTENT_GROUP_NAME = "groupName";
	/**
	 * Holds the name as received, with null turned into an empty string; it is compared with the
	 * edited text on save to detect "no change".
	 */
	public String initGroupName;
	/**
	 * Used both to delay showing the keyboard until the layout is ready, and to show the keyboard
	 * again after the warning dialog closes.
	 */
	private Handler mHandler = new Handler();
	private final int SHOW_INPUT_METHOD = 1;
	private EditText mGroupEditNameEditText;
	private Button mCancelBtn;
	private Button mSaveBtn;
	private LinearLayout mClearInput;
	private LinearLayout mSaveLayout;
	private static final String tag = "ContactGroupEditNameActivity";
	
	private String mStrGroupName;
	private void getIntentData() {
		mStrGroupName = getIntent().getStringExtra(INTENT_GROUP_NAME);		
		// Normalising null here lets init call length() on the name and lets onClick call equals()
		// on initGroupName without null checks.
		if (mStrGroupName == null)mStrGroupName="";		
		initGroupName = mStrGroupName;
		TZLog.i(tag, "ContactGroupEditNameActivity.mStrGroupName=" +mStrGroupName);	
	}
	
	private void init(){
    	mGroupEditNameEditText = (EditText)findViewById(R.id.et_input_groupname);
    	// The watcher refers to mClearInput, mSaveBtn and mSaveLayout, which are only looked up
    	// further down; it is safe because the first text change happens at the setText call near
    	// the end of init.
    	mGroupEditNameEditText.addTextChangedListener(new TextWatcher() {			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString().trim();
				if(str.length() > 0){
					mClearInput.setVisibility(View.VISIBLE);
				}else{
					mClearInput.setVisibility(View.GONE);
				}
				
				// Only text that fails either check is rewritten; the helper returns the corrected
				// string and may show a dialog, whose close callback restores the keyboard.
				if (SpecialCharacterUtil.isContainsSpecialCharacters(str) || SpecialCharacterUtil.isGreatThanNumbyte(str, 64)) {
					CloseCallback callback = new CloseCallback() {
						
						@Override
						public void onCloseClick() {
							// When the warning dialog closes, the window is switched to pan mode,
							// and the keyboard is reopened after 200 ms.
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									ToolsForAll.ShowInputMethod(ContactGroupEditNameActivity.this);
								}
							}, 200);
						}
					};
					
					String result = SpecialCharacterUtil.CheckIsContainsSpecialCharactersAndGreatThanNum(str, ContactGroupEditNameActivity.this, callback, start, count);
					TZLog.d(tag, "onTextChanged...str="+s.toString() + "; toShow="+result);
					
					// Replacing the text fires this watcher again with the corrected string.
					mGroupEditNameEditText.setText(result);
					mGroupEditNameEditText.setSelection(mGroupEditNameEditText.getText().toString().trim().length());
				}
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString().trim();
				// Blank or whitespace-only text greys out Save and removes the click listener from
				// its layout, so an empty name cannot be submitted by tapping.
				if("".equals(str)){
					mSaveBtn.setTextColor(getResources().getColor(R.color.btn_top_blue_gray_text_color));
					mSaveLayout.setOnClickListener(null);

				}else{
					mSaveBtn.setTextColor(getResources().getColor(R.color.white));
					mSaveLayout.setOnClickListener(ContactGroupEditNameActivity.this);

				}
			}
		});
    	
    	mGroupEditNameEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Key code 66 is always consumed. Only its ACTION_DOWN simulates a Save tap, so
				// one press does not submit twice. performClick does nothing useful when
				// afterTextChanged has cleared the listener.
				if (keyCode == 66) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						mSaveLayout.performClick();
					}					
					return true;
				}				
				return false;				
			}
		});
    	
    	mCancelBtn = (Button)findViewById(R.id.group_editname_cancel);
	    mCancelBtn.setOnClickListener(this);
	    
	    mSaveBtn = (Button)findViewById(R.id.group_editname_save);
	    mSaveLayout = (LinearLayout) findViewById(R.id.group_chat_save);
	    mSaveLayout.setOnClickListener(this);
	    
	    mClearInput = (LinearLayout) findViewById(R.id.et_group_et_name_clear);
	    mClearInput.setOnClickListener(this);
	    
	    // Setting the starting text runs afterTextChanged. An empty name therefore clears the save
	    // listener that was set just above.
	    mGroupEditNameEditText.setText(mStrGroupName);
	    mClearInput.setVisibility(mStrGroupName.length() > 0 ? View.VISIBLE : View.GONE);
	    
	    showInputKeyboard(mGroupEditNameEditText);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_elrania_groups_editname);
		GaTracker.getInstance().trackScreen(tag);		
		getIntentData();
		init();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if(vid == R.id.group_editname_cancel){
			setResult(RESULT_CANCELED);
			finish();
		}else if (vid == R.id.group_editname_save || vid == R.id.group_chat_save){
			String strName = mGroupEditNameEditText.getText().toString().trim();
			// showEdit decides whether the name may be saved. When it returns false, the screen
			// stays open.
			if (ToolsForGroupName.showEdit(strName, this)) {
				// An unchanged name finishes without calling setResult, so the caller receives
				// RESULT_CANCELED and no extras.
				if (initGroupName.equals(strName)) {
					finish();
					return;
				}
				
				ToolsForAll.CollapseSoftInputMethod(this, mGroupEditNameEditText);
				
				Intent intent = new Intent();
				intent.putExtra(INTENT_GROUP_NAME, ToolsForGroupName.getName(strName));
				setResult(RESULT_OK, intent);
				finish();
			}
		}else if(vid == R.id.et_group_et_name_clear){
			TextView editText = mGroupEditNameEditText;
			if(null != editText ){
				editText.setText("");
			}
		}
	}
	
	/**
	 * The 300 ms delay lets the layout attach before focus and keyboard are requested. The cursor
	 * then moves to the end of the trimmed text.
	 */
	public void showInputKeyboard(final EditText edit) {
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				ToolsForAll.ShowInputMethod(ContactGroupEditNameActivity.this);
				edit.requestFocus();
				edit.setSelection(edit.getText().toString().trim().length());
			}
		}, 300);
	}
}
