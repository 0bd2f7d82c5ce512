/*
 * Shows contacts from the pending message queue's sent list that have a valid email address and a
 * name, with local favorites listed first, and lets the user tick several of them and return their
 * addresses. setListener runs on create and again whenever the REFRESH_INVITE_SMS_OR_EMAIL_LIST
 * broadcast arrives. It rebuilds listModels through resetListData, rebinds the adapter and
 * sidebar, and wires the click handlers. Ticks go through clickRadioButton or the search result
 * path, and both keep each model's selected flag and the selectModels list in step. Done joins the
 * selected raw data with commas into the "mails" result extra.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.adapter.ContactSectionAdapter;
import me.core.app.im.adapter.SelectElraniaUsersEmailAdapter;
import me.core.app.im.entity.InviteContactListItemModel;
import me.core.app.im.manager.PendingMessageQueue;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.EmailUtil;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import app.stats.GaTracker;
import app.callhistory.db.ContactDbManager;
import app.callhistory.db.FavoriteManager;

public class SelectElraniaUserEmailActivity extends DTActivity implements View.OnClickListener {

	private static final String screenTag = "SelectElraniaUserEmailActivity";
	/**
	 * Request code for the search screen, checked again in onActivityResult.
	 */
	private static final int SEARCH_RESULT_CODE = 3;
	
	private FrameLayout mListLayout;
	private LinearLayout mBackLayout;

	private ListView mListView;
	private NewContactsSideBar mIndexBar;
	private View mNoContactTextView;
	private ProgressBar mProgressBar;
	
	private LinearLayout mDoneLayout;
	private TextView mStatusTextView;
	
	private EditText mSearchEditText;
	
	private String[] catalogs;
	private SelectElraniaUsersEmailAdapter adapter;
	/**
	 * Set by setSideBar; the layout listener reads it to decide whether the sidebar may reappear
	 * once the keyboard is hidden.
	 */
	private boolean isSideBarNeedToShow=false;

	/**
	 * Rows shown in the list, rebuilt in place by resetListData; the field is never reassigned, so
	 * the adapter and the search screen are handed this same list object.
	 */
	private ArrayList<InviteContactListItemModel> listModels = new ArrayList<InviteContactListItemModel>();
	/**
	 * Ticked rows in tick order, which sets the order of addresses returned by Done. It survives
	 * list refreshes because resetListData re-marks rows whose raw data matches.
	 */
	private ArrayList<InviteContactListItemModel> selectModels = new ArrayList<InviteContactListItemModel>();
	
	private LinearLayout rootView;
	/**
	 * Keeps a second global layout listener from being added, since setListenerForList runs again
	 * on every refresh.
	 */
	private boolean mLayoutListenerAdded = false;

	/**
	 * Rebuilds the list when the invite list refresh broadcast arrives; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastAction.REFRESH_INVITE_SMS_OR_EMAIL_LIST)) {
				setListener();
			}

		}
	};
	
	// Local favorites first, then all other contacts
	private void addLocalContactByFavorite(ArrayList<InviteContactListItemModel> temp, ArrayList<InviteContactListItemModel> models) {
		// If either list is null, nothing changes.
		if (models == null || temp == null) {
			return;
		}
		// Stable split: favorites keep their relative order, then the rest keep theirs, so input
		// A, B (favorite), C gives B, A, C. models is cleared first, so temp and models must be
		// different lists.
		models.clear();
		
		ArrayList<InviteContactListItemModel> others = new ArrayList<InviteContactListItemModel>();
		for (InviteContactListItemModel c : temp) {
			if (FavoriteManager.getInstance().isLocalFavorite(c.getContactId())) {
				models.add(c);
			} else {
				others.add(c);
			}
		}
		models.addAll(others);
		others.clear();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_elrania_users_email);
		GaTracker.getInstance().trackScreen(screenTag);
		adjustResize(this);
		registerReceiver(mReceiver,
				new IntentFilter(BroadcastAction.REFRESH_INVITE_SMS_OR_EMAIL_LIST));
		// initView must run before setListener, which dereferences the views it looks up.
		initView();
		setListener();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void setListener() {
		mBackLayout.setOnClickListener(this);
		mDoneLayout.setOnClickListener(this);
		
		// The static loading flag is read only at this moment; the spinner is updated again only
		// when setListener runs again, for example on the refresh broadcast.
		if (ContactDbManager.isEmailListLoading) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
		setListenerForList();
	}

	private void setListenerForList() {
		
		//get ContactList
		resetListData();
		// With no usable rows, the empty-state view replaces the list and the search box stops
		// taking clicks, and the listeners below are not wired on this pass.
		if (listModels == null||listModels.size()<=0) {
			mListLayout.setVisibility(View.GONE);
			mNoContactTextView.setVisibility(View.VISIBLE);
			mSearchEditText.setClickable(false);
			return;
		}
		
		
		mListLayout.setVisibility(View.VISIBLE);
		mNoContactTextView.setVisibility(View.GONE);
		
		// The first run creates the adapter and clears any selection; later runs hand the rebuilt
		// list to the existing adapter and keep selectModels.
		if (adapter == null) {
			selectModels.clear();
			adapter = new SelectElraniaUsersEmailAdapter(this, listModels);
			adapter.setSideBar(mIndexBar);
			mListView.setAdapter(adapter);
			mListView.setOnScrollListener(adapter);
		} else {
			adapter.setContacts(listModels);
			adapter.notifyDataSetChanged();
		}
		
		setSideBar(adapter, mIndexBar, catalogs);
		
		// About Side Bar
		mIndexBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The special first sidebar entry jumps to the top. Any other entry scrolls to the
				// first row of that letter's section, and -1 from the adapter means there is no
				// such section, so the list stays put.
				if (s.equals("\u2729")) {

                    getListView(SelectElraniaUserEmailActivity.this).setSelection(0);
                } else {
                    int position = getAdapter(SelectElraniaUserEmailActivity.this).getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        getListView(SelectElraniaUserEmailActivity.this).setSelection(position);
                    }
                }
				
			}
		});
		// Maybe keyboard 
        if (!mLayoutListenerAdded) {
        mLayoutListenerAdded = true;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                //比较Activity根布局与当前布局的大小
                int heightDiff = getRootView5(SelectElraniaUserEmailActivity.this).getRootView().getHeight() - getRootView5(SelectElraniaUserEmailActivity.this).getHeight();
                // A height gap of more than 100 pixels hides the sidebar. Otherwise the sidebar
                // comes back only if setSideBar last decided it should show.
                if (heightDiff > 100)
                {
                    //说明键盘是弹出状态
                    getIndexBar(SelectElraniaUserEmailActivity.this).setVisibility(View.INVISIBLE);
                }else{
                	if (isSideBarNeedToShow(SelectElraniaUserEmailActivity.this)) {
						getIndexBar(SelectElraniaUserEmailActivity.this).setVisibility(View.VISIBLE);
					}
                }
            }
        });
        }
        mSearchEditText.setClickable(true);
        mSearchEditText.setOnClickListener(this);
		// position is used as an index into listModels, the list passed to the adapter.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handleRadioClick(SelectElraniaUserEmailActivity.this,view, (InviteContactListItemModel) getListModels(SelectElraniaUserEmailActivity.this).get(position));
			}
		});

	}

	private void setSideBar(ContactSectionAdapter adapter,
			NewContactsSideBar indexBar, String[] catalogs) {
		// The index bar shows only when there are at least 15 rows and DtUtil.getIndexBarNumber
		// counts at least 3 in their catalog. For example, 40 rows whose catalog counts 2 keep it
		// hidden, and 10 rows hide it without building a catalog.
		if (adapter.getCount()>=15) {
			catalogs=DtUtil.getCatalogForSideBar(adapter);
			indexBar.setCatalogs(catalogs);
			if (DtUtil.getIndexBarNumber(catalogs)>=3) {
				indexBar.setVisibility(View.VISIBLE);
				isSideBarNeedToShow=true;
			}else{
				indexBar.setVisibility(View.GONE);
				isSideBarNeedToShow=false;
			}
		}else{
			indexBar.setVisibility(View.GONE);
			isSideBarNeedToShow=false;
		}
		
	}

	private void resetListData() {
		// Keeps only sent-list entries that are non-null, whose data is non-null and passes
		// EmailUtil.isValidateEmail, and whose contact name is non-null. It stores clones rather
		// than the queue entries themselves.
		listModels.clear();

		ArrayList<InviteContactListItemModel> contactModels=new ArrayList<InviteContactListItemModel>();
		int listSize = PendingMessageQueue.getInstance().getSentList().size();
		for (int i = 0; i < listSize; i++) {
			InviteContactListItemModel ci = (InviteContactListItemModel)PendingMessageQueue.getInstance().getSentList().get(i);
			if (ci==null) {
				continue;
			}
			if (ci.getData()==null) {
				continue;
			}
			if (!EmailUtil.isValidateEmail(ci.getData())) {
				continue;
			}
			if (ci.getContactName()==null) {
				continue;
			}
			InviteContactListItemModel contactListItemModel=(InviteContactListItemModel)ci.clone();
			contactModels.add(contactListItemModel);
			
		}
		
		addLocalContactByFavorite(contactModels, listModels);
		// Restores ticks across a rebuild: each new row whose raw data equals a selected row's is
		// marked selected and takes that slot in selectModels, so later removals and the Done join
		// act on the rows now shown. Selected rows with no match in the new list stay in
		// selectModels unchanged.
		for (InviteContactListItemModel m : listModels) {
			for (int j = 0; j < selectModels.size(); j++) {
				if (m.getRawData() != null && m.getRawData().equals(selectModels.get(j).getRawData())) {
					m.setSelected(true);
					selectModels.set(j, m);
				}
			}
		}
	}

	private void initView() {
		this.mBackLayout = (LinearLayout) findViewById(R.id.select_email_back);
		this.mDoneLayout = (LinearLayout) findViewById(R.id.select_email_done);
		this.mStatusTextView = (TextView) findViewById(R.id.select_email_status);
		
		this.mListLayout = (FrameLayout) findViewById(R.id.select_email_list_layout);
		
		this.mListView = (ListView) findViewById(R.id.select_email_list);
		this.mIndexBar = (NewContactsSideBar) findViewById(R.id.select_email_sidebar);
		this.mNoContactTextView = findViewById(R.id.select_email_no_contact);
		this.mProgressBar = (ProgressBar) findViewById(R.id.select_email_progressBar);
		this.mSearchEditText = (EditText) findViewById(R.id.search_contact_edit);
		rootView = (LinearLayout) findViewById(R.id.root_view);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.select_email_back) {
			finish();
			
		}else if(id == R.id.select_email_done){
			// Done with nothing ticked does nothing and the screen stays open. With rows whose raw
			// data is A then B ticked in that order, the "mails" extra is "A,B".
			int size=selectModels.size();
			if (size>0) {
				String mails=selectModels.get(0).getRawData();
				for (int i = 1; i <size; i++) {
					mails=mails+","+selectModels.get(i).getRawData();
				}
				Intent data=new Intent();
				data.putExtra("mails", mails);
				setResult(RESULT_OK, data);
				finish();
			}
			
		}else if(id == R.id.search_contact_edit){
			// Search opens only when there are rows; the chosen row comes back through
			// onActivityResult with SEARCH_RESULT_CODE.
			if (listModels!=null && listModels.size()>0) {
				TZLog.d("SelectEmail", "sousou list size="+listModels.size());
				SearchActivity.InitSearchForEmail(11, listModels);
				Intent searchIntent = new Intent(this, SearchActivity.class);
		        startActivityForResult(searchIntent, SEARCH_RESULT_CODE);
			}
		}
	}
	
	private void showOrGoneForStatusText() {
		int size=selectModels.size();
		if (size>0) {
			String selectContent=String.format(getResources().getString(R.string.selected), size);
			mStatusTextView.setText(selectContent);
			mStatusTextView.setVisibility(View.VISIBLE);
		}else {
			mStatusTextView.setVisibility(View.GONE);
			mStatusTextView.setText("");
		}
		
	}

	private void clickRadioButton(View view,InviteContactListItemModel model) {
		// Toggles from the row's radio button state, not from the model flag, then copies the new
		// state into the model and selectModels; the status text is refreshed after every toggle.
		RadioButton radioButton=(RadioButton) view.findViewById(R.id.email_item_radio);
		if (radioButton.isChecked()) {
			radioButton.setChecked(false);
			model.setSelected(false);
			selectModels.remove(model);
		} else {
			radioButton.setChecked(true);
			model.setSelected(true);
			selectModels.add(model);
		}
		showOrGoneForStatusText();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SEARCH_RESULT_CODE && resultCode == Activity.RESULT_OK) {
			InviteContactListItemModel clickedUser = (InviteContactListItemModel)data.getSerializableExtra("ClickedUser");
			// Finds each adapter row whose raw data equals the row picked in search. getChildAt
			// takes a position relative to the first visible row, so row 12 with row 10 at the top
			// is child 2. An off-screen row has no child view, so its model flag is flipped
			// directly and the method returns; a visible row is toggled through its radio button.
			for (int i = 0; i < adapter.getCount(); i++) {
				InviteContactListItemModel model = (InviteContactListItemModel) adapter.getItem(i);
				if (clickedUser.getRawData().equals(model.getRawData())) {
					View view = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
					if (view == null) {
						if (model.isSelected()) {
							model.setSelected(false);
							selectModels.remove(model);
						} else {
							model.setSelected(true);
							selectModels.add(model);
						}
						showOrGoneForStatusText();
						return;
					} else {
						clickRadioButton(view, model);
					}
				}
			}
		}

	}

	/**
	 * Static accessors that the anonymous listeners above use to reach this activity's fields and
	 * methods.
	 */
	public static boolean isSideBarNeedToShow(SelectElraniaUserEmailActivity activity){
        return activity.isSideBarNeedToShow;
    }
	public static NewContactsSideBar getIndexBar(SelectElraniaUserEmailActivity activity){
        return activity.mIndexBar;
    }
	 public static ListView getListView(SelectElraniaUserEmailActivity activity){
	        return activity.mListView;
	    }
	    public static LinearLayout getRootView5(SelectElraniaUserEmailActivity activity){
	        return activity.rootView;
	    }
	public static ArrayList getListModels(SelectElraniaUserEmailActivity activity){
        return activity.listModels;
    }
    public static SelectElraniaUsersEmailAdapter getAdapter(SelectElraniaUserEmailActivity activity){
        return activity.adapter;
    }

    public static  void refreshListeners(SelectElraniaUserEmailActivity activity){
        activity.setListener();
    }
    public static  void handleRadioClick(SelectElraniaUserEmailActivity activity,View view, InviteContactListItemModel model){
        activity.clickRadioButton(view,model);
    }
	 @Override
	    public void onDestroy() {
	        super.onDestroy();
	        unregisterReceiver(mReceiver);
	    }
}
