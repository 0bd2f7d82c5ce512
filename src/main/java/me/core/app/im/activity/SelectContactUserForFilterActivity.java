/*
 * Lets the user pick one contact, or type a phone number, and returns the choice to the calling
 * screen as an activity result. onCreate registers with the EventBus and posts a LoadContactEvent.
 * handleLoadContactEvent loads the contact list into systemList on a background thread, then posts
 * a RefreshContactEvent whose main-thread handler builds or updates the list adapter. If system
 * contacts are not read yet, a broadcast receiver waits for the refresh-complete action and posts
 * the load again. Typed text filters systemList, a tapped row returns "ContactModel", and Done
 * returns numeric input as "PhoneNum".
 */
package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import app.callhistory.db.ContactDbManager;

import app.stats.GaTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.core.app.im.adapter.ContactSectionAdapter;
import me.core.app.im.adapter.ContactSelectAdapter;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.LoadContactEvent;
import me.core.app.im.event.RefreshContactEvent;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.greenrobot.eventbus.ThreadMode;

public class SelectContactUserForFilterActivity extends DTActivity implements View.OnClickListener {

	/**
	 * Key for the string list extra read in onCreate; the list is handed to the adapter on every
	 * list update.
	 */
	public static final String INTENT_BLOCK_LIST = "BlockList";
	private static final String tag = "SelectContactUserForFilterActivity";

	private LinearLayout mBackLayout;
	private LinearLayout mDoneLayout;
	private FrameLayout mListLayout;
	private ListView mListView;
	private View mNoContactTextView;

	private EditText mInputEdit;
	private ContactSelectAdapter mAdapter;
	private NewContactsSideBar mDisplaySideBar;

	private String[] catalogs;
	private BroadcastReceiver mReceiver;
	/**
	 * Set only by setSideBar; the layout listener restores the side bar after the keyboard closes
	 * only when this is true.
	 */
	private boolean isSideBarNeedToShow = false;
	private ArrayList<String> blockList;

	/**
	 * Written on an EventBus background thread by handleLoadContactEvent and read on the main
	 * thread; stays null until the first load finishes.
	 */
	private ArrayList<ContactListItemModel> systemList;

	/**
	 * Case-insensitive substring match of the typed text against each contact's display name or
	 * number, so "ann" matches "Joanna". An empty query keeps every contact, because indexOf("")
	 * is 0. Returns null both when contacts are not loaded and when nothing matches;
	 * setListenerForList treats both the same way.
	 */
	private ArrayList<ContactListItemModel> EditAfterTextChanged(Editable editText, ArrayList<ContactListItemModel> inputSampleList) {

		// contacts may not be loaded yet
		if (inputSampleList == null)
			return null;

		ArrayList<ContactListItemModel> outputSampleList = new ArrayList<ContactListItemModel>();

		for (int i = 0, n = inputSampleList.size(); i < n; i++) {

			String tempString = inputSampleList.get(i).getContactNameForUI();
			String tempNumberString = inputSampleList.get(i).getContactNum();

			if (tempString.toLowerCase().indexOf(editText.toString().toLowerCase()) != -1 || tempNumberString.toLowerCase().indexOf(editText.toString().toLowerCase()) != -1) {
				outputSampleList.add(inputSampleList.get(i));
				continue;
			}

		}

		if (outputSampleList.size() == 0)
			return null;

		return outputSampleList;
	}

	private void findView() {
		mBackLayout = (LinearLayout) findViewById(R.id.select_user_filter_back);
		mDoneLayout = (LinearLayout) findViewById(R.id.select_user_filter_done);

		mListLayout = (FrameLayout) findViewById(R.id.select_user_filter_list_layout);
		mListView = (ListView) findViewById(R.id.select_user_filter_list);
		mNoContactTextView = findViewById(R.id.select_user_filter_no_contact);
		mProgressBar = (ProgressBar) findViewById(R.id.select_user_filter_progressBar);
		mInputEdit = (EditText) findViewById(R.id.select_user_filter_input_edit);
		mDisplaySideBar = (NewContactsSideBar) findViewById(R.id.select_user_filter_sidebar);

		// mProgressBar and rootView are declared further down; setListener dereferences them, so
		// this method must run first.
		rootView = (LinearLayout) findViewById(R.id.root_view);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration must come before the LoadContactEvent post below, or this instance would
		// not receive its own load request.
		EventBus.getDefault().register(this);
		
		setContentView(R.layout.activity_select_users_for_filter);

		GaTracker.getInstance().trackScreen(tag);

		// Resize mode lets the keyboard shrink rootView, which the global layout listener in
		// setListener uses to hide the side bar.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Intent intent = getIntent();
		if (intent != null) {

			blockList = intent.getStringArrayListExtra(INTENT_BLOCK_LIST);
		}

		findView();
		setListener();

		// On a fresh start systemList is still null, so the spinner shows and a background load is
		// requested.
		if (systemList == null) {
			showProgressVisible(true);
			EventBus.getDefault().post(new LoadContactEvent());
		} else {
			showProgressVisible(false);
		}
	}

	/**
	 * Registered on the application context and removed in onDestroy; an existing receiver makes
	 * this a no-op.
	 */
	private void registerSystemLoadCompleteReceiver() {
		if(mReceiver != null) {
			return;
		}
		
		TZLog.i(tag, "registerSystemLoadCompleteReceiver");
		
		Preconditions.assertNull(" mReceiver should be null ", mReceiver);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if (BroadcastAction.CONTACT_REFRESH_COMPLETE.equals(action)) {
					TZLog.i(tag, " system contacts load complete");
					// One-shot: the receiver removes itself, then reloads now that system contacts
					// are read.
					unregisterSystemLoadCompleteReceiver();

					EventBus.getDefault().post(new LoadContactEvent());
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastAction.CONTACT_REFRESH_COMPLETE);
		DTApplication.getInstance().registerReceiver(mReceiver, intentFilter);
	}

	private void unregisterSystemLoadCompleteReceiver() {
		TZLog.i(tag, "unregisterSystemLoadCompleteReceiver");
		if (mReceiver != null) {
			DTApplication.getInstance().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		
	}
	
	private void setListener() {
		
		// Only waits for the refresh-complete broadcast when system contacts have not been read
		// yet.
		if(!ContactDataManager.getInstance().isSystemContactsRead()) {
			registerSystemLoadCompleteReceiver();
		}
		mBackLayout.setOnClickListener(this);
		mDoneLayout.setOnClickListener(this);

		// TextWatcher
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				ArrayList<ContactListItemModel> sampleList = EditAfterTextChanged(s, systemList);
				setListenerForList(sampleList);
			}
		};
		mInputEdit.addTextChangedListener(watcher);
		
		// The spinner stays up until a list update finds system contacts read.
		showProgressVisible(true);

		mDisplaySideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The side bar's special top entry jumps to the first row; every other entry is
				// looked up by its first character.
				if(s.equals("\u2729")) {
					mListView.setSelection(0);
					return;
				}
				
				// -1 means no section starts with that letter, so the list keeps its position.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The window height minus the root layout height grows when the keyboard is open;
				// for example, 1920 - 1100 = 820 > 100 hides the side bar.
				int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
				if (heightDiff > 100) {
					mDisplaySideBar.setVisibility(View.INVISIBLE);
				} else {
					if (isSideBarNeedToShow) {
						mDisplaySideBar.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private void setListenerForList(ArrayList<ContactListItemModel> sampleList) {

		// When system contacts are read, an empty or no-match result hides the list and shows the
		// no-contact view. While they are still loading, only the text is hidden and the spinner
		// stays.
		if (sampleList == null || sampleList.size() <= 0) {
			
			if(ContactDataManager.getInstance().isSystemContactsRead()) {
				TZLog.i(tag, "finished--load");
				mListLayout.setVisibility(View.GONE);
				mNoContactTextView.setVisibility(View.VISIBLE);
			}else {
				mNoContactTextView.setVisibility(View.GONE);
			}
		
			if (ContactDataManager.getInstance().isSystemContactsRead()) {
				showProgressVisible(false);
			}
			return;
		}

		mListLayout.setVisibility(View.VISIBLE);
		mNoContactTextView.setVisibility(View.GONE);

		// The adapter is created once; later results are filtered into it.
		if (mAdapter == null) {
			mAdapter = new ContactSelectAdapter(this, sampleList, blockList);
			mAdapter.setSideBar(mDisplaySideBar);
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mAdapter);
		} else {
			mAdapter.filterContacts(sampleList, blockList);
			mAdapter.notifyDataSetChanged();
		}

		setSideBar(mAdapter, mDisplaySideBar, catalogs);

		// Set again on each update; position indexes the adapter's current rows.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position is the tapped row. The chosen contact goes back to the caller
				// under "ContactModel".
				intent.putExtra("ContactModel", mAdapter.getContact(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void setSideBar(ContactSectionAdapter adapter, NewContactsSideBar sideBar, String[] catalogs) {

		// Short lists get no index; for example, 14 rows hide the side bar.
		if (adapter.getCount() < 15) {
			sideBar.setVisibility(View.GONE);
			isSideBarNeedToShow = false;
			return;
		}

		String[] sideBarCatalogs = DtUtil.getCatalogForSideBar(adapter);
		sideBar.setCatalogs(sideBarCatalogs);

		// Fewer than 3 index entries also hides the side bar.
		int num = DtUtil.getIndexBarNumber(sideBarCatalogs);
		if (num < 3) {
			sideBar.setVisibility(View.GONE);
			isSideBarNeedToShow = false;
		} else {
			sideBar.setVisibility(View.VISIBLE);
			isSideBarNeedToShow = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Both are removed so that no event or broadcast reaches the destroyed activity.
		EventBus.getDefault().unregister(this);
		unregisterSystemLoadCompleteReceiver();
	}

	private ProgressBar mProgressBar;
	private LinearLayout rootView;
	private void showProgressVisible(boolean visible) {
		if (mProgressBar != null) {
			if (visible) {
				mProgressBar.setVisibility(View.VISIBLE);
			} else {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void handleLoadContactEvent(LoadContactEvent loadContactEvent) {
		// Runs on a background thread; the RefreshContactEvent posted next moves the UI update
		// onto the main thread.
		systemList = ContactDbManager.loadMsgComposeSmsList(null);
		EventBus.getDefault().post(new RefreshContactEvent());
		TZLog.i(tag, "onEventBackgroundThread===");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleRefreshContactEvent(RefreshContactEvent refreshEvent) {
		// Shows the whole unfiltered list, whatever text is already in the search box.
		setListenerForList(systemList);
		// no adapter exists when there are no contacts
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		
		// While system contacts are still being read, the spinner stays until the broadcast
		// triggers another load.
		if(ContactDataManager.getInstance().isSystemContactsRead()) {
			showProgressVisible(false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.select_user_filter_back) {
			finish();
		} else if (id == R.id.select_user_filter_done) {
			if (mInputEdit != null) {
				// Empty input closes the screen with no result.
				String edit = mInputEdit.getText().toString().trim();
				if (edit == null || edit.isEmpty()) {
					finish();
					return;
				}

				TZLog.i(tag, "done...edit = " + edit);

				String number = edit;
				// The "+" is stripped only for the numeric check; "+15551234" is checked as
				// "15551234" but returned unchanged. Non-numeric input leaves the screen open.
				if (number.startsWith("+")) {
					number = edit.substring(1);
				}
				if (ToolsForAll.IsNumeric(number)) {
					Intent intent = new Intent();
					intent.putExtra("PhoneNum", edit);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	}

}
