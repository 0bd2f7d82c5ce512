/*
 * Builds the message compose screen: a contact picker input on top, a contact list with a letter
 * side bar, and a search mode that swaps the list's adapter. Text typed in the picker reaches
 * pickerTextListener, which either restores contactAdapter or queues a ContactSearchTask; the task
 * matches contacts on a background thread and publishes to searchAdapter on the main thread. Only
 * one search runs at a time: activeSearchTask is running, pendingSearchTask keeps just the newest
 * request, and each finished task starts the pending one. List taps and the keyboard action key
 * lead to startToChat, while the first two rows of the full list start a group flow. contacts and
 * contactAdapter are never assigned here, so they must be set from outside before searching,
 * tapping or calling setSideBar.
 */
package me.core.app.im.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.activity.MessageComposeGroupActivity;
import me.core.app.im.adapter.ComposeAllAdapter;
import me.core.app.im.adapter.AbstractSectionAdapter;
import me.core.app.im.dialog.CreateGroupDialog;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.view.contactpicker.ContactPickerView;
import me.core.app.im.view.contactpicker.MaxEditText;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import app.callhistory.db.ContactDbManager;

public class MessageComposeView extends FrameLayout {
	
	public String[] catalogs;
	public ContactPickerView contactPicker;
	public ListView listView;
	public AbstractSectionAdapter contactAdapter;
	public TextView tipText;
	public ComposeAllAdapter searchAdapter;
	public int groupMode;
	public ArrayList contacts;
	public ArrayList selectedContacts;
	public String keyword;
	public RelativeLayout searchBar;
	public NewContactsSideBar sideBar;
	public boolean inputHidden;
	public boolean sideBarEnabled = false;
	
	public View noResultView;
	public TextView inputToText;
	public ImageView clearButton;
	
	/**
	 * The task whose work is posted to the background thread, or null when idle; a finished task
	 * publishes its results only while it is still this value.
	 */
	public ContactSearchTask activeSearchTask;
	/**
	 * The newest search waiting to run; each keystroke overwrites it, so typing "a", "ab", "abc"
	 * while "a" runs leaves only "abc" to run next and "ab" is skipped.
	 */
	public ContactSearchTask pendingSearchTask;

	public MessageComposeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.message_compose_view, this);

		contactPicker = (ContactPickerView) findViewById(R.id.view_contact_picker);

		listView = (ListView) findViewById(R.id.listview);
		tipText = (TextView) findViewById(R.id.tv_compose_tip);
		searchBar = (RelativeLayout) findViewById(R.id.search_bar);
		noResultView = findViewById(R.id.tv_no_result);

		contactPicker.setPickerTextWatcher(pickerTextListener);
	    contactPicker.setAutoAddEnable(false);

        sideBar = (NewContactsSideBar) findViewById(R.id.messages_compose_sidebar);

        inputToText = (TextView) findViewById(R.id.contact_pick_input_to_tv);
        clearButton = (ImageView) findViewById(R.id.contact_pick_search_clear);

		sideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The star entry jumps to row 2, the first row after the two group rows that the
				// full list keeps at positions 0 and 1.
				if (s.equals("✩")) {
					listView.setSelection(2);
				} else {
					// The section is looked up by the letter's first character; -1 means the
					// adapter has no such section, so the list is not scrolled.
					int position = contactAdapter.getPositionForSection(s.charAt(0));
					if (position != -1) listView.setSelection(position);
				}
			}

		});


		listView.setOnItemClickListener(itemClickListener);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				contactPicker.setEditBoxEmpty();
			}
		});
		// 软键盘的完成button
		dealOnInputMethodDoneClick();
	}


	/**
	 * One search request: the keyword and contact list are captured at construction, matched off
	 * the main thread, then handed back to the main thread, where it also decides which queued
	 * search runs next.
	 */
	public class ContactSearchTask implements Runnable{

		public ArrayList contacts;
		public String keyword;
		public ArrayList results;
		public ArrayList extraResults;

		public ContactSearchTask(String keyword, ArrayList contacts) {
			this.keyword = keyword;
			this.contacts = contacts;
		}

		@Override
		public void run() {
			// Runs on the background thread and reads only the captured contacts and keyword, not
			// the view's fields.
			results = ContactDbManager.getMatchedContactList(contacts, keyword);
			DTApplication.getInstance().executeInMainthread(new Runnable() {
				
				@Override
				public void run() {
					String currentKeyword = MessageComposeView.this.keyword;
					// If the picker was cleared while this search ran, or this task is no longer the
					// active one, the results are dropped. The cleared state has already restored
					// contactAdapter.
					if (currentKeyword == null || currentKeyword.isEmpty()
							|| ContactSearchTask.this != activeSearchTask) {
						return;
					}

					// The search adapter is created on first use and reused; groupMode 1 gives
					// type 1, any other mode type 2, and check boxes are hidden with View.GONE
					// (8).
					if (searchAdapter == null) {
						int type = groupMode == 1 ? 1 : 2;
						searchAdapter = new ComposeAllAdapter(getContext(), type);
					    searchAdapter.setCheckVisibility(8);
					}
					// 搜索结果
					onSearchResult(results, keyword);
					searchAdapter.setContacts(results);
					searchAdapter.setSelectedContacts(extraResults);
					listView.setAdapter(searchAdapter);
					// The next pending search starts only after this one has published, so results
					// reach the list in request order.
					if (pendingSearchTask != null) {
						activeSearchTask = pendingSearchTask;
						pendingSearchTask = null;
						DTBackgroundThread.getInstance().post(activeSearchTask);
					} else {
						activeSearchTask = null;
					}
				}
			});
		}

	}
	
	/**
	 * listview 点击listiner
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// Which adapter the list shows decides how a position is read: in the full list positions
		// 0 and 1 are group rows, so tapping position 1 goes to gotoCreateGroup(1) and position 2
		// opens a chat with that contact.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			ListAdapter adapter = listView.getAdapter();
			if (adapter == contactAdapter) {
				if (position <= 1) {
					gotoCreateGroup(position);
				} else {
			
					ContactListItemModel model = (ContactListItemModel) contactAdapter.getItem(position);
					if (model != null) {
						startToChat(model);
					}
				}
			} else {
				// Any other adapter is treated as the search list, whose rows are all contacts.
				ContactListItemModel model = (ContactListItemModel) searchAdapter.getItem(position);
				if (model != null) {
					startToChat(model);
				}
			}
		}
	};

    /**
     * Does nothing here; every tap and the keyboard shortcut end in this call.
     */
    public void startToChat(ContactListItemModel model){}

	/**
	 * Maps the tapped group row and groupMode to a group type: mode 1 gives 2 for row 0 and 8 for
	 * row 1, mode 2 gives 7 for row 0 and 9 for row 1, and any other mode gives 2. A first-time
	 * tip dialog replaces the navigation; the activity starts only when no dialog was shown.
	 */
	public void gotoCreateGroup(int position)
	{

		// 2: Dingtone群组, 7: 短信群组, 8: 应用内广播, 9: 短信广播
		int groupType = 2;
		if (groupMode == 1) {
			if (position == 1) {
				groupType = 8;
			}
		} else if (groupMode == 2) {
			if (position == 0) {
				groupType = 7;
			} else if (position == 1) {
				groupType = 9;
			}
		}

		if (keyword == null || keyword.isEmpty()) {
			contactPicker.resetStatus();
		}
		if (!showGroupTipDialog(groupType)) {
			startGroupActivity(groupType);
		}
	}
	


	public AbstractSectionAdapter getAdapter() {
		return contactAdapter;
	}
	
	/**
	 * contactPicker text改变 listener
	 */
	public ContactPickerView.PickerTextWatcher pickerTextListener = new ContactPickerView.PickerTextWatcher() {

		@Override
		public void onTextChanged(String key) {
			// Stored before branching so a finishing search can compare the latest text against an
			// empty value.
			keyword = key;
			// A null or empty key shows the full list again. A search still running will finish,
			// but its results are dropped because it is no longer the active task.
			if (key == null || key.length() == 0) {
				activeSearchTask = null;
				listView.setAdapter(contactAdapter);
				onSearchResult(null, "");
				noResultView.setVisibility(View.GONE);
				
				if (!inputHidden && sideBarEnabled) {
					sideBar.setVisibility(View.VISIBLE);
				} 
				clearButton.setVisibility(View.GONE);
			} else {
				sideBar.setVisibility(View.INVISIBLE);
				
				// Every non-empty change replaces the pending request, but a search starts at once
				// only when none is running; otherwise the running task starts it when it
				// finishes.
				pendingSearchTask = new ContactSearchTask(key, contacts);
				if (activeSearchTask == null) {
					activeSearchTask = pendingSearchTask;
					pendingSearchTask = null;
					DTBackgroundThread.getInstance().post(activeSearchTask);
				}
				clearButton.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * 得到EditText的object
	 */
	public MaxEditText getEtText() {
		if (contactPicker != null) {
			return contactPicker.getEtText();
		}
		return null;
	}

	public void onFinished() {
		contactPicker.onFinish();
	}

	/**
	 * The no-result view appears only for an empty or null result with a non-empty keyword and
	 * READ_CONTACTS granted; without that permission its visibility is left as it was, and any
	 * non-empty result hides it.
	 */
	public void onSearchResult(ArrayList<ContactListItemModel> contacts, String keyword) {
		if (contacts == null || contacts.isEmpty()) {
			if (keyword != null && keyword.length() > 0) {
				if (PermissionManager.getInstance().isPermissionGranted(getContext(), Manifest.permission.READ_CONTACTS)) {
					noResultView.setVisibility(View.VISIBLE);
				}
			} else {
				noResultView.setVisibility(View.GONE);
			}
		} else {
			noResultView.setVisibility(View.GONE);
		}
	}
	
	

	/**
	 * 判断键盘的隐藏
	 * 
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A height gain over 100 pixels clears inputHidden and restores the side bar when no
		// search is shown; any other change, such as 1800 to 1200 (change -600) or a gain of 50,
		// sets inputHidden and hides the bar.
		int change = h - oldh;
		if (change > 100) {
			contactPicker.resetStatus();
            inputHidden = false;
            if ((keyword == null || keyword.isEmpty()) && sideBarEnabled) {
            	sideBar.setVisibility(View.VISIBLE);
            }
		} else {
			inputHidden = true;
            sideBar.setVisibility(View.INVISIBLE);
		}
	}


    public void reset() {
        contactPicker.clearContacts();
        contactPicker.resetStatus();
        listView.setAdapter(contactAdapter);
    }
	
	
	/**
	 * Builds the group activity intent and forwards a share from the host activity: action, type
	 * and EXTRA_STREAM are copied only when both action and type are present, as one item for
	 * ACTION_SEND or a list for ACTION_SEND_MULTIPLE.
	 */
	private Intent setIntentData(Activity activity) {
		Intent intent = new Intent(activity,MessageComposeGroupActivity.class);
		Intent receiveIntent = activity.getIntent();
		String action = receiveIntent.getAction();
		String type = receiveIntent.getType();
		if (action == null || type == null)
			return intent;
		intent.setAction(action);
		intent.setType(type);
		if (action.equals(Intent.ACTION_SEND)) {
			Bundle bundle = new Bundle();
			Parcelable stream = receiveIntent.getParcelableExtra(Intent.EXTRA_STREAM);
			bundle.putParcelable(Intent.EXTRA_STREAM, stream);
			intent.putExtras(bundle);
		} else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
			ArrayList<Parcelable> list = receiveIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
		}
		return intent;
	}


	private void startGroupActivity(int groupType) {
		// The view's context is cast to an Activity, so this view must be inflated with an
		// Activity context.
		Activity activity = (Activity) getContext();
		// 由于这里有分享的数据，所以要把数据传过来
		Intent intent = setIntentData(activity);
		intent.putExtra("group_type", groupType);
		// The result comes back to the host activity's onActivityResult with request code 7001.
		activity.startActivityForResult(intent, 7001);
	}

    /**
     * Shows a tip dialog for each group type at most once; the shown flag is saved before the
     * dialog opens, so it is not shown again even if dismissed, and true tells the caller to skip
     * starting the activity.
     */
    private boolean showGroupTipDialog(int type) {
        boolean isShow = false;
        switch (type) {
	        case 7: // 短信群组
	            if (!SharedPreferencesUtil.hasSMSGroupTipDialogShowed()) {
	            	isShow = true;
	            	SharedPreferencesUtil.setSMSGroupTipDialogShowed(true);
	            }
	            break;
            case 9: // 短信广播
            	if (!SharedPreferencesUtil.hasSMSBroadcastTipDialogShowed()) {
            		isShow = true;
            		SharedPreferencesUtil.setSMSBroadcastTipDialogShowed(true);
            	}
            	break;
            case 8: // 应用内广播
            	if (!SharedPreferencesUtil.hasInappBroadcastTipDialogShowed()) {
            		isShow = true;
            		SharedPreferencesUtil.setInappBroadcastTipDialogShowed(true);
            	}
            	break;
	    	default: // Dingtone群组
	            if (!SharedPreferencesUtil.hasElraniaGroupTipDialogShowed()) {
	            	isShow = true;
	            	SharedPreferencesUtil.setElraniaGroupTipDialogShowed(true);
	            }
	    		break;
        }
        if (isShow) {
        	boolean isSmsCompose = this instanceof MessageComposeSMSView;
        	new CreateGroupDialog(getContext(), type, isSmsCompose).show();
        }
        return isShow;
    }
    
    /**
     * The side bar is enabled only with at least 15 rows and at least 3 index entries; 10 rows, or
     * 20 rows giving 2 entries, hide it with GONE. When enabled while inputHidden is set, it stays
     * invisible but sideBarEnabled remains true so later code can show it.
     */
    public void setSideBar() {
        if (contactAdapter.getCount() >= 15) {
        	catalogs = DtUtil.getCatalogForSideBar(contactAdapter);
        	sideBar.setCatalogs(catalogs);
        	
        	int size = DtUtil.getIndexBarNumber(catalogs);
        	
        	if (size >= 3) {
        		sideBar.setVisibility(View.VISIBLE);
        		
	        	if (inputHidden) {
	        		sideBar.setVisibility(View.INVISIBLE);
	        	}
	        	sideBarEnabled = true;
            } else {
            	sideBar.setVisibility(View.GONE);
            	sideBarEnabled = false;
            }
        } else {
            sideBar.setVisibility(View.GONE);
            sideBarEnabled = false;
        }
    }

	/**
	 * 软键盘完成按钮的事件
	 */
	private void dealOnInputMethodDoneClick() {
		if (contactPicker != null) {
			contactPicker
					.setInputMethodActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// These four actions are consumed even when nothing opens; a chat
							// opens only when the search list holds exactly one row, so pressing
							// the key after narrowing to one contact opens it.
							if (actionId == EditorInfo.IME_ACTION_DONE
									|| actionId == EditorInfo.IME_ACTION_GO
									|| actionId == EditorInfo.IME_ACTION_NEXT
									|| actionId == EditorInfo.IME_ACTION_SEND) {
								if (listView != null
										&& listView.getAdapter() != null) {

									if (listView.getAdapter() == searchAdapter) {
										if (listView.getAdapter().getCount() == 1) {
											ContactListItemModel model = (ContactListItemModel) searchAdapter.getItem(0);
											if (model != null) {
												startToChat(model);
											}
										}
									}

								}
								return true;
							}
							return false;
						}
					});
		}
	}

    public void onResume(){

    }

	public ListView getListView() {
		return listView;
	}
}
