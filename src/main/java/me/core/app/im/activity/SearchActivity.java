/*
 * Runs a contact search screen whose mode and source lists are set beforehand through static
 * fields by InitSearch, InitSearchForEmail or InitSearchFrtInvite, so one of those calls must come
 * before the activity is started. onCreate reads mType to choose an adapter over the stored list.
 * On each edit, the TextWatcher filters that list by case-insensitive substring and swaps or
 * refreshes the adapter. In the SELECT_USER, INVITE and SELECT_ELRANIA_EMAIL modes, a tap records
 * the chosen item and posts a delayed handler message, which puts it in the result Intent and
 * finishes.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.stats.GaTracker;
import me.core.app.im.adapter.ComposeContactAdapter;
import me.core.app.im.adapter.ContactAllAdapter;
import me.core.app.im.adapter.ContactListAdapter;
import me.core.app.im.adapter.ContactPickerAdapter;
import me.core.app.im.adapter.ContactsElraniaAdapter;
import me.core.app.im.adapter.GroupMembersAdapter;
import me.core.app.im.adapter.InviteContactAdapter;
import me.core.app.im.adapter.MessageComposeAllAdapter;
import me.core.app.im.adapter.SelectElraniaUsersEmailAdapter;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.InviteContactListItemModel;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.syvovik.app.im.log.TZLog;

public class SearchActivity extends DTActivity implements AdapterView.OnItemClickListener {
	private static final String screenTag = "SearchActivity";	
	public static final String COUNTRY_CODE = "CountryCode";
	public static final String COUNTRY_NAME = "CountryName";
	private Button mCancelButton;
	private ListView mUserListView;
	private ContactAllAdapter mSysstemadapter;
	private ContactsElraniaAdapter mContactElraniaAdapter;	
	private GroupMembersAdapter mSelectAdapter;
	private EditText mSearchEdit;
	private ContactListItemModel mClickedUser;
	private int mClickedNumber;
	private LinearLayout mDarklayout;
	private TextView mTextView;
	private View mNoresult;
	/**
	 * Static mode shared by the Init methods, onCreate, the TextWatcher and onItemClick. The
	 * default 0 matches no case, so without an Init call the list stays empty and typing filters
	 * nothing.
	 */
	private static int mType = 0;
	private ContactListAdapter mSelectElraniaAdapter;
	private ContactPickerAdapter mKeypadElraniaAdapter;
	private ComposeContactAdapter mKeypadAllAdapter;
	private MessageComposeAllAdapter mMessageAllAdapter;
	private SelectElraniaUsersEmailAdapter mSelectElraniaEmailAdapter;
	private InviteContactAdapter mInviteAdapter;
	private DTSocialContactElement mClickedFb;
	private InviteContactListItemModel mClickedInvite;
	
	private String mCountryCode;
	/**
	 * Static so that setCountryName can be called before the activity exists. It is read back when
	 * building the FINISH_CHOOSE_COUNTRY_CODE result.
	 */
	private static String mCountryName;
	
	/**
	 * Mode identifiers compared against mType. INVITEEMAIL is also used as a whichInvite value,
	 * which onCreate tests as the literal 3.
	 */
	public static final int ELRANIA = 1;
	public static final int SYSTEM = 2;
	public static final int INVITEEMAIL = 3;
	/**
	 * Set only by InitSearchFrtInvite. It chooses between the Facebook list and the invite contact
	 * list, and between the SMS and EMAIL adapter types.
	 */
	private static int whichInvite;
	public static final int SELECT_USER = 4;
	public static final int FACEBOOK = 5;
	public static final int MESSAGEALL = 6;
	public static final int INVITE = 7;
	public static final int KEYPAD_SELECT_ELRANIA = 8;
	public static final int KEYPAD_SELECT_ALL = 9;
	public static final int SELECT_ELRANIA = 10;
	public static final int SELECT_ELRANIA_EMAIL = 11;
	
	/**
	 * INVITEFB and INVITESMS share values with ELRANIA and SYSTEM. whichInvite is only meaningful
	 * while mType is INVITE.
	 */
	public static final int INVITEFB = 1;
	public static final int INVITESMS = 2;
	
	private Activity mActivity;
	private ImageView m_ll_search_clear;
	private EditText inputEdit;
	/**
	 * Handler message codes. These are a separate space from the mode constants even though the
	 * numbers coincide.
	 */
	private final int FINISH_CHOOSE_COUNTRY_CODE = 1;
	private final int FINISH_CHOOSE_USER = 2;
	private final int FINISH_CHOOSE_INVITE = 3;
	private final int FINISH_CHOOSE_EMAIL = 4;
	private final int SHOW_EDIT_INPUT = 7;
	/**
	 * Static source lists filled by the Init methods. onCreate hands these same list objects to
	 * the adapters, and filtering always builds new lists, so these contents stay whole until the
	 * next Init call.
	 */
	private static ArrayList<ContactListItemModel> mUserList = new ArrayList<ContactListItemModel>();
	private static ArrayList<DTSocialContactElement> mFbList = new ArrayList<DTSocialContactElement>();
	private static ArrayList<InviteContactListItemModel> mInviteContactListItemModels = new ArrayList<InviteContactListItemModel>();
	
	/**
	 * Created with no Looper argument, so messages run on the main thread that constructs the
	 * activity. All result-and-finish steps run from here, after a short delay.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case FINISH_CHOOSE_COUNTRY_CODE:
				Intent intent = new Intent();
				intent.putExtra(COUNTRY_NAME, getCountryName());
				intent.putExtra(COUNTRY_CODE, mCountryCode);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case FINISH_CHOOSE_USER:
				Intent intentUser = new Intent();
				intentUser.putExtra("ClickedUser", mClickedUser);
				intentUser.putExtra("Clickednumber", mClickedNumber);
				setResult(Activity.RESULT_OK, intentUser);				
				finish();
				break;	
			// Any whichInvite other than INVITEFB, including email (3), is reported as TYPE
			// INVITESMS with the invite contact. Facebook picks send the social contact element
			// instead.
			case FINISH_CHOOSE_INVITE:
				Intent intentInvite = new Intent();
				if(getWhichInvite()==INVITEFB){
					intentInvite.putExtra("TYPE", INVITEFB);
					intentInvite.putExtra("ClickedUser", mClickedFb);
					setResult(Activity.RESULT_OK, intentInvite);				
					finish();
				}else{
					intentInvite.putExtra("TYPE", INVITESMS);
					intentInvite.putExtra("ClickedUser", mClickedInvite);
					setResult(Activity.RESULT_OK, intentInvite);				
					finish();
				}				
				break;
			case FINISH_CHOOSE_EMAIL:
				Intent intentEmail = new Intent();
				intentEmail.putExtra("ClickedUser", mClickedInvite);
				setResult(Activity.RESULT_OK, intentEmail);				
				finish();
				break;
			// Collapses any input method open for the remembered field, then shows the keyboard;
			// this runs 300 ms after showInputMethod posts it.
			case SHOW_EDIT_INPUT:{
				if(null != inputEdit){
					ToolsForAll.CollapseSoftInputMethod(SearchActivity.this, inputEdit);				
				}
				ToolsForAll.ShowInputMethod(SearchActivity.this);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Copies the caller's list contents into the static lists, so later changes to the caller's
	 * list do not reach the search. For the handled types, a null list makes addAll throw
	 * NullPointerException. Any other type only overwrites mType.
	 */
	public static void InitSearch(int type, ArrayList<ContactListItemModel> list,ArrayList<DTSocialContactElement> fblist) {
		mType = type;
		switch (mType) {
		case ELRANIA: {
			mUserList.clear();
			mUserList.addAll(list);
			break;
		}
		case SYSTEM: {
			mUserList.clear();
			mUserList.addAll(list);
			break;
		}
		case SELECT_USER: {
			mUserList.clear();
			mUserList.addAll(list);
			break;
		}
		case FACEBOOK:{
			mFbList.clear();
			mFbList.addAll(fblist);			
			break;
		}
		case MESSAGEALL:{
			mUserList.clear();
			mUserList.addAll(list);			
			break;
		}
		case KEYPAD_SELECT_ELRANIA:
		case KEYPAD_SELECT_ALL:
		case SELECT_ELRANIA:
		{
			mUserList.clear();
			mUserList.addAll(list);			
			break;
		}
		default:
			break;
		}
		
	}
	
	/**
	 * Any type other than SELECT_ELRANIA_EMAIL still overwrites mType but copies nothing.
	 */
	public static void InitSearchForEmail(int type, ArrayList<InviteContactListItemModel> list) {
		mType = type;
		switch (mType) {
		case SELECT_ELRANIA_EMAIL: {
			mInviteContactListItemModels.clear();
			mInviteContactListItemModels.addAll(list);	
			TZLog.d("SelectEmail", "InitSearchForEmail list size=" + mInviteContactListItemModels.size());
			break;
		}
		default:
			break;
		}
		
	}
	
	/**
	 * Always switches to INVITE mode. A null list leaves that static list's previous contents in
	 * place. Expected values for which are INVITEFB, INVITESMS or INVITEEMAIL.
	 */
	public static void InitSearchFrtInvite(ArrayList<DTSocialContactElement> fblist,ArrayList<InviteContactListItemModel> systemList,int which) {
		mType = INVITE;
		if(systemList!=null){
		mInviteContactListItemModels.clear();
		mInviteContactListItemModels.addAll(systemList);
		}
		if(fblist!=null){
		mFbList.clear();
		mFbList.addAll(fblist);
		}
		whichInvite = which;

		
	}
	
    public static void setCountryName(String countryName) {
    	mCountryName = countryName;
    }
	
	public static String getCountryName() {
		return mCountryName;
	}

	public static int getType() {
		return mType;
	}
	/**
	 * @return the mUserList
	 */
	public static ArrayList getUserList() {
		return mUserList;
	}

	public static int getWhichInvite(){
		return whichInvite;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data==null)return;
		if(resultCode == Activity.RESULT_OK){
		    ContactListItemModel model = (ContactListItemModel) data.getSerializableExtra("ContactModel");
		    Intent intent = new Intent();
		    intent.putExtra("ContactModel", model);
		    setResult(Activity.RESULT_OK, intent);
		    finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		GaTracker.getInstance().trackScreen(screenTag);
		initView();
		mActivity = this;
		mDarklayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Only SELECT_USER (when non-empty), INVITE, and SELECT_ELRANIA_EMAIL (when non-empty)
		// register this activity as the item click listener. onItemClick can therefore only fire
		// in those modes.
		switch (mType) {
		case ELRANIA: {
			if (mUserList.size() > 0) {
				mContactElraniaAdapter = new ContactsElraniaAdapter(this,
						mUserList);

				mUserListView.setAdapter(mContactElraniaAdapter);
			}
			break;
		}
		case SYSTEM: {
			mTextView.setVisibility(View.GONE);
			if (mUserList.size() > 0) {
				mSysstemadapter = new ContactAllAdapter(this, mUserList);

				mUserListView.setAdapter(mSysstemadapter);
			}
			break;
		}
		case SELECT_USER: {
			mTextView.setVisibility(View.GONE);
			if (mUserList.size() > 0) {
				mSelectAdapter = new GroupMembersAdapter(this, mUserList, true);
				mUserListView.setAdapter(mSelectAdapter);
		        mUserListView.setOnItemClickListener(this);
			}
			break;
		}
		case MESSAGEALL:{
			mTextView.setVisibility(View.GONE);
			if (mUserList.size() > 0) {
				mMessageAllAdapter = new MessageComposeAllAdapter(mActivity, mUserList);

				mUserListView.setAdapter(mMessageAllAdapter);
			}
			break;
		}
		// Unlike the other modes, INVITE always builds an adapter, even over an empty list.
		// whichInvite 3 gives EMAIL, and any other value except INVITEFB gives SMS.
		case INVITE:{
			mTextView.setVisibility(View.GONE);
			if (whichInvite != INVITEFB) {
				if(whichInvite == 3){
					mInviteAdapter = new InviteContactAdapter(mActivity, mInviteContactListItemModels,InviteActivity.Type.EMAIL);
				}else{
					mInviteAdapter = new InviteContactAdapter(mActivity, mInviteContactListItemModels,InviteActivity.Type.SMS);
				}
				mUserListView.setAdapter(mInviteAdapter);
			} else {
				mInviteAdapter = new InviteContactAdapter(mActivity, mFbList,InviteActivity.Type.FACEBOOK);
				mUserListView.setAdapter(mInviteAdapter);
			}
			mUserListView.setOnItemClickListener(this);
			break;
		}
		case KEYPAD_SELECT_ELRANIA:{
			mTextView.setVisibility(View.GONE);
			if (mUserList.size() > 0) {
				mKeypadElraniaAdapter = new ContactPickerAdapter(mActivity, mUserList);
				mUserListView.setAdapter(mKeypadElraniaAdapter);
			}
			break;
		}
		case KEYPAD_SELECT_ALL:{
			mTextView.setVisibility(View.GONE);
			if (mUserList.size() > 0) {
				mKeypadAllAdapter = new ComposeContactAdapter(mActivity, mUserList);
				mUserListView.setAdapter(mKeypadAllAdapter);
			}
			break;
		}
		case SELECT_ELRANIA:{
			mTextView.setVisibility(View.GONE);
			if (mUserList.size() > 0) {
				mSelectElraniaAdapter = new ContactListAdapter(mActivity, mUserList);
				mUserListView.setAdapter(mSelectElraniaAdapter);
			}
			break;
		}
		case SELECT_ELRANIA_EMAIL:{
			mTextView.setVisibility(View.GONE);
			TZLog.d("SelectEmail", "onCreate list size=" + mInviteContactListItemModels.size());
			if (mInviteContactListItemModels.size() > 0) {
				mSelectElraniaEmailAdapter = new SelectElraniaUsersEmailAdapter(mActivity, mInviteContactListItemModels);
				mUserListView.setAdapter(mSelectElraniaEmailAdapter);
				mUserListView.setOnItemClickListener(this);
			}
			break;
		}
		}
		// Focus is requested here and in initView; the keyboard itself appears later through the
		// handler.
		mSearchEdit.requestFocus();
		showInputMethod(mSearchEdit);
	}
	
	/**
	 * Remembers the target field for the SHOW_EDIT_INPUT handler case, then posts that message
	 * with a 300 ms delay instead of showing the keyboard immediately.
	 */
	public void showInputMethod(EditText t){
		inputEdit = t;
		mHandler.sendEmptyMessageDelayed(SHOW_EDIT_INPUT, 300);
    }

	/**
	 * Keeps contacts whose UI name contains the query, ignoring case. For example, "an" keeps
	 * "Anna" and "Dan" but not "Bob". An empty query matches everyone, because indexOf("") is 0.
	 * With no match, it shows the no-result view and returns null, so callers leave the old
	 * adapter attached but hidden.
	 */
	private ArrayList<ContactListItemModel> EditAfterTextChanged(Editable s, ArrayList<ContactListItemModel> list){	   
		ArrayList<ContactListItemModel> templistEdit = new ArrayList<ContactListItemModel>();								
		for(int i=0; i<list.size(); i++){
			if(list.get(i).getContactNameForUI().toLowerCase().indexOf(s.toString().toLowerCase())!=-1){
				templistEdit.add(list.get(i));
			}
		}				
		mDarklayout.setVisibility(View.GONE);
		if(templistEdit.size()==0){
			mUserListView.setVisibility(View.GONE);
			mNoresult.setVisibility(View.VISIBLE);
		}else{
			mUserListView.setVisibility(View.VISIBLE);
			mNoresult.setVisibility(View.GONE);
			return templistEdit;
		}
		return null;
	}
	
	/**
	 * Same filtering and visibility rules as EditAfterTextChanged, applied to mFbList by
	 * displayName.
	 */
	private ArrayList<DTSocialContactElement> EditAfterTextChangedForFB(Editable s){	   
		ArrayList<DTSocialContactElement> templistEdit = new ArrayList<DTSocialContactElement>();								
		for(int i=0; i<mFbList.size(); i++){
			if(mFbList.get(i).displayName.toLowerCase().indexOf(s.toString().toLowerCase())!=-1){
				templistEdit.add(mFbList.get(i));
			}
		}				
		mDarklayout.setVisibility(View.GONE);
		if(templistEdit.size()==0){
			mUserListView.setVisibility(View.GONE);
			mNoresult.setVisibility(View.VISIBLE);
		}else{
			mUserListView.setVisibility(View.VISIBLE);
			mNoresult.setVisibility(View.GONE);
			return templistEdit;
		}
		return null;
	}
	
	/**
	 * Same filtering rules applied to mInviteContactListItemModels by contact name. The SMS, EMAIL
	 * and SELECT_ELRANIA_EMAIL searches all use it.
	 */
	private ArrayList<InviteContactListItemModel> EditAfterTextChangedForInvite(Editable s){	   
		ArrayList<InviteContactListItemModel> templistEdit = new ArrayList<InviteContactListItemModel>();								
		for(int i=0; i<mInviteContactListItemModels.size(); i++){
			if(mInviteContactListItemModels.get(i).getContactName().toLowerCase().indexOf(s.toString().toLowerCase())!=-1){
				templistEdit.add(mInviteContactListItemModels.get(i));
			}
		}				
		mDarklayout.setVisibility(View.GONE);
		if(templistEdit.size()==0){
			mUserListView.setVisibility(View.GONE);
			mNoresult.setVisibility(View.VISIBLE);
		}else{
			mUserListView.setVisibility(View.VISIBLE);
			mNoresult.setVisibility(View.GONE);
			return templistEdit;
		}
		return null;
	}

	/**
	 * Looks up the views and wires the clear, cancel and search-text listeners. The clear icon
	 * starts hidden.
	 */
	private void initView() {
		mCancelButton = (Button) findViewById(R.id.SearchLayout_Button);
		mUserListView = (ListView) findViewById(R.id.SearchLayout_users_list);
		mSearchEdit = (EditText) findViewById(R.id.search_contact_edit);
		mSearchEdit.setFocusable(true);
		mSearchEdit.setFocusableInTouchMode(true);
		mSearchEdit.requestFocus();
        mSearchEdit.requestFocusFromTouch();
        mDarklayout = (LinearLayout) findViewById(R.id.SearchLayout_DarkView);
        mTextView = (TextView) findViewById(R.id.SearchLayout_TextView);
		mNoresult = findViewById(R.id.SearchLayout_No_result_textview);
		m_ll_search_clear = (ImageView) findViewById(R.id.iv_search_clear);
        m_ll_search_clear.setVisibility(View.GONE);
        m_ll_search_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged with an empty query, which matches
				// every entry and so restores the full list.
				mSearchEdit.setText("");
                m_ll_search_clear.setVisibility(View.GONE);
			}
		});
	   mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	   
	   mSearchEdit.addTextChangedListener(new TextWatcher() {
		    
			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString().trim();
				if (null != content && !content.isEmpty()) {
					m_ll_search_clear.setVisibility(View.VISIBLE);
				}
				// Types 1 and 2 are ELRANIA and SYSTEM. If the list was empty in onCreate, no
				// adapter exists, but an empty list also gives an empty result, so the adapter
				// branch below is never reached with a null adapter.
				if(getType()==1||getType()==2){
				ArrayList<ContactListItemModel> templistEdit = new ArrayList<ContactListItemModel>();	
							String Name; 										
						    for(int i=0; i<getUserList().size(); i++){
						    	// skip contacts without a display name
						    	Name = ((ContactListItemModel)getUserList().get(i)).getContactNameForUI();
						    	if (null == Name)
							       continue;
				    		    if((Name.toLowerCase().indexOf(s.toString().toLowerCase())!=-1)){
				    			    templistEdit.add((ContactListItemModel)getUserList().get(i));
				    		    }
					        }
						    mDarklayout.setVisibility(View.GONE);
							if(templistEdit.size()==0){
								mUserListView.setVisibility(View.GONE);
								mNoresult.setVisibility(View.VISIBLE);
							}else{
								mUserListView.setVisibility(View.VISIBLE);
									mNoresult.setVisibility(View.GONE);
									// ELRANIA updates its existing adapter in place, while SYSTEM
									// builds a new adapter for each query.
									if(getType()==1){
									mContactElraniaAdapter.setContactList(templistEdit);
									mContactElraniaAdapter.notifyDataSetChanged();
									}
									else{
										mSysstemadapter = new ContactAllAdapter(mActivity, templistEdit);

										mUserListView.setAdapter(mSysstemadapter);
									}
					     }
				}else if(getType()==SELECT_USER){

					// Each match replaces the adapter, so mSelectAdapter always reflects the rows
					// on screen, which onItemClick relies on.
					ArrayList<ContactListItemModel> editlist = EditAfterTextChanged(s, getUserList());
					if(editlist!=null){
						mSelectAdapter = new GroupMembersAdapter(mActivity, editlist, true);
					    mUserListView.setAdapter(mSelectAdapter);
					}
				}else if(getType()==MESSAGEALL){

					ArrayList<ContactListItemModel> editlist = EditAfterTextChanged(s, getUserList());
					if(editlist!=null){
					mMessageAllAdapter = new MessageComposeAllAdapter(mActivity, editlist);
				    mUserListView.setAdapter(mMessageAllAdapter);
					}
				}else if(getType()==INVITE){
					
					// Dispatches on whichInvite. The Facebook case filters mFbList; the SMS and
					// email cases filter the invite contact list.
					switch (getWhichInvite()) {
					case INVITESMS: {
						ArrayList<InviteContactListItemModel> editlist = EditAfterTextChangedForInvite(s);
						if(editlist!=null){
							mInviteAdapter = new InviteContactAdapter(mActivity,
									editlist, InviteActivity.Type.SMS);
							mUserListView.setAdapter(mInviteAdapter);
						}
						break;
					}

					case INVITEEMAIL: {
						ArrayList<InviteContactListItemModel> editlist = EditAfterTextChangedForInvite(s);
						if(editlist!=null){
							mInviteAdapter = new InviteContactAdapter(mActivity,
									editlist, InviteActivity.Type.EMAIL);
							mUserListView.setAdapter(mInviteAdapter);
						}
						break;
					}
					
					case INVITEFB: {
						ArrayList<DTSocialContactElement> editlist = EditAfterTextChangedForFB(s);
						if(editlist!=null){
							mInviteAdapter = new InviteContactAdapter(mActivity,
									editlist, InviteActivity.Type.FACEBOOK);
							mUserListView.setAdapter(mInviteAdapter);
						}
						break;
					}

					default:
						break;
					}

				}else if(getType() == KEYPAD_SELECT_ELRANIA){
					ArrayList<ContactListItemModel> editlist = EditAfterTextChanged(s, getUserList());
					if(editlist!=null){
					mKeypadElraniaAdapter = new ContactPickerAdapter(mActivity, editlist);
					mUserListView.setAdapter(mKeypadElraniaAdapter);
					}
				} else if(getType() == KEYPAD_SELECT_ALL){
					ArrayList<ContactListItemModel> editlist = EditAfterTextChanged(s, getUserList());
					if(editlist!=null){
					mKeypadAllAdapter = new ComposeContactAdapter(mActivity, editlist);
					mUserListView.setAdapter(mKeypadAllAdapter);
					}
				} else if(getType()==SELECT_ELRANIA){
					ArrayList<ContactListItemModel> editlist = EditAfterTextChanged(s, getUserList());
					if(editlist!=null){
					mSelectElraniaAdapter = new ContactListAdapter(mActivity, editlist);
					mUserListView.setAdapter(mSelectElraniaAdapter);
					}
				} else if(getType()==SELECT_ELRANIA_EMAIL){
					// Updates the existing adapter in place through setContacts when there is one,
					// so the adapter onItemClick reads stays the one attached to the list.
					ArrayList<InviteContactListItemModel> editlist = EditAfterTextChangedForInvite(s);
					if(editlist != null) {
						if(mSelectElraniaEmailAdapter == null) {
							mSelectElraniaEmailAdapter = new SelectElraniaUsersEmailAdapter(mActivity, editlist);
							mUserListView.setAdapter(mSelectElraniaEmailAdapter);
						} else {
							mSelectElraniaEmailAdapter.setContacts(editlist);
							mSelectElraniaEmailAdapter.notifyDataSetChanged();
						}
					}
				} 
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
		});	   
	   

		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(getType() == SELECT_USER){
			if(parent.getId()==R.id.SearchLayout_users_list){
		          // position indexes the filtered adapter, not the original list. For example,
		          // after a query narrows ten members to two, tapping the second row stores
		          // mClickedNumber 1.
		          mClickedUser = (ContactListItemModel)mSelectAdapter.getItem(position);
		          mClickedNumber = position;
					Message msg = new Message();
					msg.what = FINISH_CHOOSE_USER;
					mHandler.sendMessageDelayed(msg,10);
			}
		}else if(getType() == INVITE){
			if(parent.getId()==R.id.SearchLayout_users_list){
				if(whichInvite!=INVITEFB){
					// Any non-Facebook invite, SMS or email, stores an invite contact.
					// FINISH_CHOOSE_INVITE then reports it as INVITESMS.
					mClickedInvite = (InviteContactListItemModel)mInviteAdapter.getItem(position);
					Message msg = new Message();
					msg.what = FINISH_CHOOSE_INVITE;
					mHandler.sendMessageDelayed(msg, 10);
				}else{
					mClickedFb = (DTSocialContactElement)mInviteAdapter.getItem(position);
					Message msg = new Message();
					msg.what = FINISH_CHOOSE_INVITE;
					mHandler.sendMessageDelayed(msg,10);
				}
			}
		}else if (getType() == SELECT_ELRANIA_EMAIL) {
			// No list id check is made in this mode. The listener is only registered on
			// mUserListView, so the parent is always that list.
			mClickedInvite = (InviteContactListItemModel) mSelectElraniaEmailAdapter
					.getItem(position);
			Message msg = new Message();
			msg.what = FINISH_CHOOSE_EMAIL;
			mHandler.sendMessageDelayed(msg, 10);
		}

	}

}
