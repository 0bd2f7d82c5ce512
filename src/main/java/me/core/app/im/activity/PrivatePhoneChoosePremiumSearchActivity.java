/*
 * Lets the user type a pattern for a premium phone number, cleans the input as it is typed, and
 * starts PrivatePhoneChoosePremiumActivity once the pattern passes validation. The text watcher
 * removes inner spaces and reverts text that is not digits and stars to the last accepted input.
 * It also drops a leading 0 or 1 and shows or hides the search and clear buttons. A search, from
 * the button or the keyboard search action, checks the trimmed text against the
 * PrivatePhoneNumberManager pattern rules and shows a warning dialog when it fails. The receiver
 * registered in onCreate and unregistered in onDestroy closes this screen when the number-chosen
 * broadcast arrives. The soft keyboard is shown 300 ms after each onStart through mHandler.
 */
package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stats.GaTracker;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class PrivatePhoneChoosePremiumSearchActivity extends DTSearchBaseActivity implements View.OnClickListener{
	
	private static String tag = "PrivatePhoneChoosePremiumSearchActivity";
	
	private LinearLayout mBackLayout;
	private EditText searchEdit;

	private Button searchBtn;
	private LinearLayout searchClear;
	/**
	 * Last text that passed the digits-and-stars check, stored untrimmed. An invalid edit restores
	 * this value, and it starts empty.
	 */
	private String mLastInputStr = "";
	private final int SHOW_EDIT_INPUT = 12;
	
	/**
	 * Delivers the delayed SHOW_EDIT_INPUT message posted in onStart on the main thread. Other
	 * message codes are ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			
			switch (msg.what) {
			case SHOW_EDIT_INPUT:
				showSoftInput();
				break;

			default:
				break;
			}

		}
	};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			
			// 选号成功后在前面的选号页面再次输入关键字选择另外一个手机号码，需关闭其它选号页面
			if (BroadcastAction.GET_PHONE_SUCCESS_FINISH_ACTIVITY.equals(intent.getAction())) {
				// The search screen does not finish when it starts the next screen, so this
				// broadcast is what closes it after a number is obtained.
				finish();
			}
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		TZLog.i(tag,"onCreate...");
		setContentView(R.layout.activity_private_phone_choose_premium_search);	
		GaTracker.getInstance().trackScreen(tag);

		// Must stay paired with the unregisterReceiver call in onDestroy. Registering anywhere
		// else would unbalance the pair.
		registerReceiver(mReceiver, new IntentFilter(BroadcastAction.GET_PHONE_SUCCESS_FINISH_ACTIVITY));
		
		initChooseView();
		
		GaTracker.getInstance().sendRoutedEvent("PrivatePhoneChoosePremiumSearchActivity", "load_view", "PrivatePhoneChoosePremiumSearchActivity",0);
		
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		TZLog.i(tag,"onStart...");
		
		// Runs on every start. The watcher is removed before it is added, so repeated starts never
		// attach it twice.
		setListener();
		// The 300 ms delay gives the layout time to attach before focus is requested and the
		// keyboard is shown.
		mHandler.sendEmptyMessageDelayed(SHOW_EDIT_INPUT, 300);
		
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		TZLog.i(tag,"onDestory...");
		closeSoftInput();
		unregisterReceiver(mReceiver);
		
	}
	
	private void closeSoftInput() {
		
		if (null != searchEdit) {
			ToolsForAll.CollapseSoftInputMethod(PrivatePhoneChoosePremiumSearchActivity.this, searchEdit);
		}
		
	}
	
	private void initChooseView() {
		
		mBackLayout = (LinearLayout) findViewById(R.id.private_choose_premium_back);
		searchEdit = (EditText) findViewById(R.id.private_choose_premium_search_edit);
		searchBtn = (Button) findViewById(R.id.private_choose_premium_search_btn);
		searchClear = (LinearLayout) findViewById(R.id.private_choose_premium_search_clear);
		
	}
	
	private void setListener() {
		
		mBackLayout.setOnClickListener(this);
		setSearchBtnAndClearGoneOrVisible(searchEdit.getText().toString().trim());
		// Hides the search button even when restored text exists; only the clear control keeps the
		// visibility chosen on the line above.
		searchBtn.setVisibility(View.GONE);
		searchEdit.removeTextChangedListener(myWatcher);
		searchEdit.addTextChangedListener(myWatcher);
		searchEdit.setOnEditorActionListener(onEditorActionListener);
		
	}
	
	private TextWatcher myWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {

			// The text is trimmed, so only inner spaces reach the next check: "41 5" becomes
			// "415", while "415 " passes on as "415".
			final String tempStr = searchEdit.getText().toString().trim();
			
			if (tempStr.contains(" ")) {
				
				final String temp = tempStr.replaceAll(" ", "");
				
				// Each programmatic setText is posted and runs with the watcher detached, so the
				// change does not re-enter afterTextChanged. The finally block reattaches the
				// watcher even if setText throws.
				searchEdit.post(new Runnable() {
					
					public void run() {
						
						if(null != searchEdit)
						{
							searchEdit.removeTextChangedListener(myWatcher);
							try
							{
								searchEdit.setText(temp);
								searchEdit.setSelection(searchEdit.length());
							}finally{
								searchEdit.addTextChangedListener(myWatcher);
							}
						}
					}
					
				});
				
				return;
			}
			
			if (!PrivatePhoneNumberManager.getInstance().isDigitsAndStars(tempStr)) {
				
				searchEdit.post(new Runnable() {
					
					public void run() {
						
						if(null != searchEdit)
						{
							searchEdit.removeTextChangedListener(myWatcher);
							try
							{
								searchEdit.setText(mLastInputStr);
								searchEdit.setSelection(searchEdit.length());
							}finally{
								searchEdit.addTextChangedListener(myWatcher);
							}
						}
					}
					
				});
				
				// Rejected input, such as a letter, reverts to mLastInputStr and shows the
				// entry-error dialog; the revert itself is posted and runs later.
				PrivatePhoneNumberManager.getInstance().showWarningDialog(PrivatePhoneChoosePremiumSearchActivity.this, PrivatePhoneChoosePremiumSearchActivity.this.getString(R.string.edittext_enter_error));
				
				return;
			} else {
				mLastInputStr = searchEdit.getText().toString();
			}
			
			setSearchBtnAndClearGoneOrVisible(tempStr);
			
			updateSearchBtnTextAsSearch();

		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	};
	
	private void setSearchBtnAndClearGoneOrVisible(String str) {
		
		// Only the first character is dropped, so "1415" becomes "415". Button visibility below is
		// decided from the string as passed, before the posted strip takes effect.
		if (str.startsWith("0") || str.startsWith("1")) {
			
			final String temp = str.substring(1);
			
			searchEdit.post(new Runnable() {
				
				public void run() {
					
					if(null != searchEdit)
					{
						searchEdit.removeTextChangedListener(myWatcher);
						try
						{
							searchEdit.setText(temp);
							searchEdit.setSelection(searchEdit.length());
						}finally{
							searchEdit.addTextChangedListener(myWatcher);
						}
					}
				}
				
			});
		
		}
		
		if ("".equals(str)) {
			setSearchBtnAndClearGone();
		} else {
			setSearchBtnAndClearVisible();
		}
		
	}
	
	private void updateSearchBtnTextAsSearch() {
		
		searchBtn.setText(getResources().getString(R.string.search));
		
	}
	
	private void setSearchBtnAndClearVisible() {
		
		searchBtn.setVisibility(View.VISIBLE);
		searchBtn.setOnClickListener(this);
		
		searchClear.setVisibility(View.VISIBLE);
		searchClear.setOnClickListener(this);
		
	}
	
	private void setSearchBtnAndClearGone() {
		
		searchBtn.setVisibility(View.GONE);
		updateSearchBtnTextAsSearch();
		
		searchClear.setVisibility(View.GONE);
		
	}
	
	public TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				onClickSearchBtn();
				GaTracker.getInstance().sendRoutedEvent(tag, "click", "search[keyboard]", 0);
				
				// Returning true consumes only the search action; other actions return false and
				// fall through to the editor's default handling.
				return true;
			default:
				return false;
			}
			
		}
		
	};
	
	private void onClickSearchBtn() {
		
		if (null != searchEdit) {
			ToolsForAll.CollapseSoftInputMethod(PrivatePhoneChoosePremiumSearchActivity.this, searchEdit);
			String searchEditStr = searchEdit.getText().toString().trim();
			
			// Empty or blank input closes the keyboard and does nothing else.
			if (!org.apache.commons.lang.StringUtils.isEmpty(searchEditStr)) {
				TZLog.i(tag,"onClickSearchBtn, searchEditStr:" + searchEditStr);
				verificationSearchInputAndStartSearch(searchEditStr);
			}
			
		}
		
	}
	
	private void verificationSearchInputAndStartSearch(String searchEditStr) {
		
		int strLen = searchEditStr.length();
		
		// All-digit input only needs at least three characters. "415" opens the next screen, while
		// "41" shows warning 3 and stops.
		if (ToolsForAll.IsNumeric(searchEditStr)) {
			//纯数字输入框
			if (strLen >= 3) {
				
				gotoApplyPremiumPhoneNumber(searchEditStr);
				
			} else {
				GaTracker.getInstance().sendRoutedEvent("private_phone", "request_special_number_with_enter_wrong_not3or6digit", null, 0);
				PrivatePhoneNumberManager.getInstance().showWarningDialog(PrivatePhoneChoosePremiumSearchActivity.this, getString(R.string.search_vanity_numbers_warming3));
				GaTracker.getInstance().sendRoutedEvent(tag, "alert", "errorTips 0", 0);
				GaTracker.getInstance().sendRoutedEvent(tag, "alert", "errorTips 1", 0);
			}
			
			return;
			
		} else {
			//字符输入框
			if (searchEditStr.startsWith("*")) {
				//第一位有*号处理
				if (!(PrivatePhoneNumberManager.getInstance().isStarPattern4(searchEditStr) || PrivatePhoneNumberManager.getInstance().isStarPrefix(searchEditStr))) {
					GaTracker.getInstance().sendRoutedEvent("private_phone", "request_special_number_with_enter_wrong_*abcd ", null, 0);
					PrivatePhoneNumberManager.getInstance().showWarningDialog(PrivatePhoneChoosePremiumSearchActivity.this, getString(R.string.search_vanity_numbers_warming1));
					GaTracker.getInstance().sendRoutedEvent(tag, "alert", "errorTips 2", 0);
					return;
				}
				
			} else {
				//第一位无*号处理
				if (PrivatePhoneNumberManager.getInstance().matchesNpaNxxPattern(searchEditStr) || PrivatePhoneNumberManager.getInstance().matchesAreaPattern(searchEditStr)) {
					
				} else if (PrivatePhoneNumberManager.getInstance().matchesWildcard(searchEditStr)) {
					if (searchEditStr.length() == 4) {
						
					} else {
						GaTracker.getInstance().sendRoutedEvent("private_phone", "request_special_number_with_enter_wrong_xyz*abc*", null, 0);
						PrivatePhoneNumberManager.getInstance().showWarningDialog(PrivatePhoneChoosePremiumSearchActivity.this, getString(R.string.search_vanity_numbers_warming4));
						GaTracker.getInstance().sendRoutedEvent(tag, "alert", "errorTips 4", 0);
						return;
					}
					
				} else {
					GaTracker.getInstance().sendRoutedEvent("private_phone", "request_special_number_with_enter_wrong_xy*abcd*", null, 0);
					PrivatePhoneNumberManager.getInstance().showWarningDialog(PrivatePhoneChoosePremiumSearchActivity.this, getString(R.string.search_vanity_numbers_warming2));
					GaTracker.getInstance().sendRoutedEvent(tag, "alert", "errorTips 3", 0);
					return;
				}
				
			}
			
			gotoApplyPremiumPhoneNumber(searchEditStr);
			
		}
	}
	
	public void gotoApplyPremiumPhoneNumber(String searchCode) {
		
		Intent intent = new Intent(PrivatePhoneChoosePremiumSearchActivity.this, PrivatePhoneChoosePremiumActivity.class);
		// The next screen reads the pattern under the "SearchCode" key, so both sides must use
		// that exact name.
		intent.putExtra("SearchCode", searchCode);
		
		startActivity(intent);
		
	}
	
	@Override
	public void onClick(View v) {
		
		if (R.id.private_choose_premium_back == v.getId()) {
			GaTracker.getInstance().sendRoutedEvent(tag, "click", "Back", 0);
			this.finish();
		} else if (R.id.private_choose_premium_search_clear == v.getId()) {
			
			if (null != searchEdit) {
				// Clearing goes through the attached text watcher like any other edit, which
				// updates the buttons.
				searchEdit.setText("");
			}
			
		} else if (R.id.private_choose_premium_search_btn == v.getId()) {
			GaTracker.getInstance().sendRoutedEvent(tag, "click", "search[SearchBar]", 0);
			onClickSearchBtn();
		}
		
	}
	
	private void showSoftInput() {
		
		if (null != searchEdit) {
			// The keyboard is collapsed before focus is requested and the input method is shown
			// again.
			ToolsForAll.CollapseSoftInputMethod(PrivatePhoneChoosePremiumSearchActivity.this, searchEdit);
			searchEdit.setFocusable(true);
			searchEdit.requestFocus();
			ToolsForAll.ShowInputMethod(PrivatePhoneChoosePremiumSearchActivity.this);
		}
		
	}
}
