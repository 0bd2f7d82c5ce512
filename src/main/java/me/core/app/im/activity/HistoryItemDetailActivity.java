/*
 * Shows the detail screen for one call-history entry, whose CallRecord arrives in the launching
 * intent and whose call id is read as a user or group id. refreshView decides which sections are
 * visible, based on the contact cache, the unknown and blocked lists and the deactivated users.
 * Contact-provider queries then fill the profile rows through ContactInfoQueryHandler. Two
 * CallRecordsListView lists, one for incoming and one for outgoing calls, share one date-picker
 * popup and one query listener, and onResume reloads them. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, reacts to refresh, deactivation, delete and block
 * completions, while calls go through CreditCallPopupWindow callbacks.
 */
package me.core.app.im.activity;

import app.dialog.DialogCallback;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.callhistory.db.ContactDbManager;
import app.callhistory.db.FavoriteManager;
import app.contacts.ContactInfoViews;
import app.dialog.CloseCallback;
import app.telbezo.views.PopupMenu2;
import app.sms.SmsUtil;
import app.stats.GaTracker;
import org.greenrobot.eventbus.EventBus;
import me.core.app.im.call.CallActionHelper;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallStarter;
import me.core.app.im.dialog.CreditCallPopupWindow;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.event.UnregisterEventBusEvent;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.history.CallRecord;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.ContactNameCache;
import me.core.app.im.manager.ContactUtil;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DeactiveUserMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.UnknownUserManager;
import me.core.app.im.manager.WalkieTalkieManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.util.HistoryRecordsInfoUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.PhoneNumberUtils;
import me.core.app.im.util.SpecialCharacterUtil;
import me.core.app.im.util.TelephonyUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.view.CallRecordsListView;
import me.core.app.im.view.RecyclingImageView;
import me.core.app.im.view.datepicker.DatePickerController;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

/**
 * Implements View.OnClickListener so that a single onClick dispatches every click by view id,
 * including the buttons inside the date-picker popup inflated in createDatePickView.
 */
public class HistoryItemDetailActivity extends DTActivity implements View.OnClickListener{
	private static final String tag = "HistoryItemDetailActivity";
		
	/**
	 * Optional display name; when it is null or empty, refreshView and setListener compute the
	 * title from the call id instead.
	 */
	public static final String TAG_TITLE = "title";
	/**
	 * Required extra holding a Serializable CallRecord; onCreate and most methods dereference
	 * mCallRecord without a null check.
	 */
	public static final String TAG_CALLRECORD = "callrecord";
	/**
	 * Passed on to both record lists; it defaults to false when the extra is absent.
	 */
	public static final String TAG_ISMISSED = "ismissed";
	
	private LinearLayout mBackLayout;
	private LinearLayout mCallButton;
	private LinearLayout mSMSButton;
	private LinearLayout mPushTalkMessage;
	private LinearLayout mSystemBtnInviteLayout;
	private LinearLayout mUnblockUserBtnLayout;

	private LinearLayout mHistoryInfoLayout;

	private RecyclingImageView mImageHeadView;
	private TextView mNameTextView;
	private TextView mCompanyTextView;
	private ImageView facebookIcon;
	private TextView mInviteNameTextView;

	private TextView mElraniaID;
	private TextView tvAddFavorite;
	private TextView tvDeleteUser;
	
	private View vElraniaTip;
	private View vNameClear;
	
	private LinearLayout mPhoneLayout;
	private LinearLayout mEmailLayout;
	private LinearLayout mHomepageLayout;
	private LinearLayout mAddressLayout;
	private LinearLayout mDateLayout;
	private LinearLayout mMemberLayout;
	private LinearLayout mIMLayout;
	private LinearLayout mNotesLayout;
	private LinearLayout mBirthLayout;
	private View dingtongIdLayout;
	private Button btnEditName;
	private View editNameLayout;
	private View nameDisplayLayout;
	private EditText etName;
	private LinearLayout mEditLayout;
	private View vOperation;
	
	private CallRecordsListView incomingListView;
	private CallRecordsListView outgoingListView;
	private TextView tvMonth;
	private TextView tvWeek;
	private ScrollView mScrollView;
	private View vNoRecords;
	private TextView tvDatePicker;
	
	private CallRecord mCallRecord;
	private ContactListItemModel mContactListItemModel;
	private String mTitle;
	/**
	 * Becomes true after the first month or week query. onResume then refreshes both lists for
	 * mCurrentQueryTime instead of only the list that matches the record's direction.
	 */
	private boolean hasQueryed = false;
	/**
	 * Starts as the record's start time formatted "yyyy/MM/dd" in setListener, and is replaced by
	 * the query listener and by the date picker's Done button.
	 */
	private String mCurrentQueryTime;
	
	private Activity mActivity;
	private Handler mHandler;
	
	private AsyncQueryHandler mAsyncQueryHandler;
	private CreditCallPopupWindow mCreditCallWindow;
	private PopupWindow mDatePickWindow;
	private DatePickerController mDatePicker;
	private View datePickerLayout;
	
	/**
	 * onQueryComplete switches on these values as query tokens. A result whose token is not one of
	 * them is ignored.
	 */
	private final int GET_COMPANY = 1;
	private final int GET_PHONE = 2;
	private final int GET_EMAIL = 3;
	private final int GET_WEBSITE = 4;
	private final int GET_ADDRESS = 5;
	private final int GET_BIRTHDAY = 6;
	private final int GET_DATE = 7;
	private final int GET_RELATION = 8;
	private final int GET_IM = 9;
	private final int GET_NOTE = 10;
	
	private boolean mIsMissed;
	
	/**
	 * Its callbacks read m_userid and m_phoneNumber. With the initial empty number, doRegularCall
	 * does nothing.
	 */
	private CreditCallPopupWindow m_credit_call_popwin;
	private long m_userid = 0;
	private String m_phoneNumber = "";
    
	/**
	 * Apart from the refresh action, every branch compares the user id in the broadcast with the
	 * record's call id parsed as a long, so events about other users leave the screen alone.
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A refresh has finished: the waiting dialog is closed and the whole layout is rebuilt
			// for the same call id.
			if(BroadcastAction.ELRANIA_REFRESH_COMPLETE.equals(action)){
				long callId = Long.valueOf(mCallRecord.getCallId());
				TZLog.d(tag, "onReceive, ELRANIA_REFRESH_COMPLETE callid=" + callId);
				dismissWaitingDialog();
				refreshView(callId);
			}
			else if (BroadcastAction.CONTACT_INFO_USER_DEACTIVE.equals(action)){
				long userId = intent.getLongExtra("UserId", 0);
				TZLog.d(tag, "deactive...userId=" + userId);
				if (userId > 0) {
					long callId = Long.valueOf(mCallRecord.getCallId());
					if (callId == userId) {
						dingtongIdLayout.setVisibility(View.VISIBLE);
						vElraniaTip.setVisibility(View.GONE);
						mElraniaID.setText(DTApplication.getInstance().getString(R.string.history_detail_info_no_elrania));
						mHistoryInfoLayout.setVisibility(View.GONE);
						mSystemBtnInviteLayout.setVisibility(View.GONE);
						vOperation.setVisibility(View.GONE);
						setProfileInVisible();
					}
				}
			}
			else if(BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_COMPLETE.equals(action)){
				dismissWaitingDialog();
				
				int errorCode = intent.getIntExtra("errorCode", -1);

				if(errorCode != 0){
					DialogUtil.ShowDialogForNetworkException();
					return;
				}
				
				mHistoryInfoLayout.setVisibility(View.GONE);
				vOperation.setVisibility(View.GONE);
				mSystemBtnInviteLayout.setVisibility(View.VISIBLE);
				
				long userId = intent.getLongExtra("extra_userid", 0);
				CallRecord tmp = mCallRecord;
				if(tmp != null){
					if(ToolsForAll.parseLong(tmp.getCallId()) == userId){
						finish();
					}
				}
			}
			else if(BroadcastAction.ELRANIA_BLOCK_UNBLOCK_FRIEND_COMPLETE.equals(action)){
				long userId = intent.getLongExtra("extra_userid", 0);
				TZLog.d(tag, "onReceive, ELRANIA_BLOCK_UNBLOCK_FRIEND_COMPLETE callid=" + userId);
				if(userId <= 0)
					return;

				long callId = Long.valueOf(mCallRecord.getCallId());
				if(callId != userId)
					return;
				
				dismissWaitingDialog();
				finish();	
			}
			else if(BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_MESSAGE_RECEIVED.equals(action)){
				long userId = intent.getLongExtra("extra_userid", 0);
				if(userId <= 0)
					return;
				
				long callId = Long.valueOf(mCallRecord.getCallId());
				if(callId == userId){
					finish();	
				}
			}
		}
   
   };
	
    /**
     * The order matters here. mCallRecord must be read before findView and setListener, because
     * setListener calls refreshView. findView must run first, since it also builds mDatePicker,
     * whose mode setListener reads.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GaTracker.getInstance().trackScreen("HistoryItemDetailActivity");
		setContentView(R.layout.history_item_detail);
		mActivity = this;
		
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_COMPLETE);
		myIntentFilter.addAction(BroadcastAction.ELRANIA_REFRESH_COMPLETE);
		myIntentFilter.addAction(BroadcastAction.CONTACT_INFO_USER_DEACTIVE);
		myIntentFilter.addAction(BroadcastAction.ELRANIA_BLOCK_UNBLOCK_FRIEND_COMPLETE);
		myIntentFilter.addAction(BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_MESSAGE_RECEIVED);
		
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(myBroadcastReceiver, myIntentFilter);
			
		mCallRecord = (CallRecord) getIntent().getSerializableExtra(TAG_CALLRECORD);
	    mIsMissed = getIntent().getBooleanExtra(TAG_ISMISSED, false);
		// Null when the call id is not a known contact. Favorite, name editing, delete and block
		// all check for null before using it.
		mContactListItemModel = ContactDataManager.getInstance().getContactByUserId(Long.valueOf(mCallRecord.getCallId()));
		mTitle = getIntent().getStringExtra(TAG_TITLE);
		mHandler = new Handler();
		findView();
		setListener();

		// The popup's callbacks map onPause to a system call through doRegularCall, onResume to a
		// paid call after CallPurchaseHelper grants the privilege, and onStop to a free call to
		// m_userid. onStart does nothing.
		m_credit_call_popwin = new CreditCallPopupWindow(this);
		m_credit_call_popwin.setCallActionListener(new DialogCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onPause() {
				doRegularCall();
			}

			@Override
			public void onResume() {
				CallPurchaseHelper.ensureCallPrivilege(HistoryItemDetailActivity.this, new Runnable() {
					@Override
					public void run() {
						// On first open, the call is logged with the pstn_call history-detail
						// event and started as a cheap call. Otherwise, callWithActivity is used
						// when the app info is disabled, and callPhoneNumber otherwise.
						if (DtAppInfo.getInstance().isFirstOpen()) {
							GaTracker.getInstance().sendEvent(
									"pstn_call",
									"pstn_call_entrance_history_detail", null,
									(long) 0);
							CallStarter.startCheapCall(HistoryItemDetailActivity.this, m_phoneNumber, null);
						} else {
							if (DtAppInfo.getInstance().isDisabled())
								CallActionHelper.callWithActivity(HistoryItemDetailActivity.this, m_phoneNumber);
							else
								CallActionHelper.callPhoneNumber(m_phoneNumber, null);
						}
					}
				});
			}

			@Override
			public void onStop() {
				onClickCallButton(m_userid);
			}
		});
	}

	private void findView(){
		mBackLayout = (LinearLayout) findViewById(R.id.history_item_detail_back);

		mImageHeadView = (RecyclingImageView) findViewById(R.id.contacts_info_photo);
		facebookIcon = (ImageView) findViewById(R.id.iv_fb);
		mNameTextView = (TextView) findViewById(R.id.contacts_info_name);
		mCompanyTextView = (TextView) findViewById(R.id.contacts_info_company);
		mElraniaID = (TextView) findViewById(R.id.contacts_info_id);
		btnEditName = (Button) findViewById(R.id.profile_btn_edit_nickname);
		editNameLayout = findViewById(R.id.contact_info_edit_layout);
		nameDisplayLayout = findViewById(R.id.contact_info_display_layout);
		etName = (EditText) findViewById(R.id.profile_et_inputnick);
		vNameClear = findViewById(R.id.profile_btn_cancle);
		dingtongIdLayout = findViewById(R.id.contacts_info_id_layout);
		vElraniaTip = findViewById(R.id.tv_id_tip);
		// vEditLayout is declared further down, next to refreshView. setListener always makes it
		// visible.
		vEditLayout = findViewById(R.id.contact_info_display_operate);

		mHistoryInfoLayout = (LinearLayout) findViewById(R.id.history_info);
		mSMSButton  = (LinearLayout) findViewById(R.id.contacts_info_elrania_btn_msg);
		mCallButton = (LinearLayout) findViewById(R.id.contacts_info_elrania_btn_call);
		mPushTalkMessage = (LinearLayout) findViewById(R.id.contacts_info_elrania_btn_ptt);
		mSystemBtnInviteLayout = (LinearLayout) findViewById(R.id.history_detail_info_invite);
		mInviteNameTextView = (TextView) findViewById(R.id.history_detail_info_btn_username);
		mUnblockUserBtnLayout = (LinearLayout) findViewById(R.id.history_detail_info_unblock);
		
		mPhoneLayout = (LinearLayout) findViewById(R.id.history_info_phone_layout);
		mEmailLayout = (LinearLayout) findViewById(R.id.history_info_email_layout);
		mHomepageLayout = (LinearLayout) findViewById(R.id.history_info_homepage_layout);
		mAddressLayout = (LinearLayout) findViewById(R.id.history_info_address_layout);
		mDateLayout = (LinearLayout) findViewById(R.id.history_info_date_layout);
		mMemberLayout = (LinearLayout) findViewById(R.id.history_info_member_layout);
		mIMLayout = (LinearLayout) findViewById(R.id.history_info_im_layout);
		mNotesLayout = (LinearLayout) findViewById(R.id.history_info_notes_layout);
		mBirthLayout = (LinearLayout)findViewById(R.id.history_info_birth_layout);
		
		incomingListView = (CallRecordsListView) findViewById(R.id.v_incoming_list);
		outgoingListView = (CallRecordsListView) findViewById(R.id.v_outgoing_list);
		tvAddFavorite = (TextView) findViewById(R.id.tv_add_favorite);
		tvDeleteUser = (TextView) findViewById(R.id.tv_delete_user);
		vOperation = findViewById(R.id.ll_history_operation);
		vNoRecords = findViewById(R.id.rl_no_records);
		mScrollView = (ScrollView) findViewById(R.id.history_detail_scrollView);
		tvDatePicker= (TextView) findViewById(R.id.tv_date_picker);
		datePickerLayout= findViewById(R.id.ll_date_picker);
		mEditLayout = (LinearLayout) findViewById(R.id.contacts_info_edit);
		// Date picker 
		createDatePickView();
	}
	
	/**
	 * Builds the popup once and reuses it. Its Done, Cancel, Month and Week views all report to
	 * this activity's onClick, and week mode starts selected. The controller is given the year,
	 * month and day ids of the inflated picker.
	 */
	private void createDatePickView() {
		View vDatePick= LayoutInflater.from(this).inflate(R.layout.date_pick_both, null);
		Button btnDone = (Button) vDatePick.findViewById(R.id.btn_done);
		Button btnCancel= (Button) vDatePick.findViewById(R.id.btn_cancel);
		tvMonth= (TextView) vDatePick.findViewById(R.id.tv_month);
		tvWeek= (TextView) vDatePick.findViewById(R.id.tv_week);
		btnDone.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		tvMonth.setOnClickListener(this);
		tvWeek.setOnClickListener(this);
		mDatePicker = new DatePickerController(vDatePick.findViewById(R.id.time_picker),
                                                   R.id.year, R.id.month, R.id.day, 2);
		// A full-screen, focusable popup. A non-null background is what lets a focusable
		// PopupWindow close on an outside touch or Back on older Android versions, and color 0
		// keeps it fully transparent.
		mDatePickWindow= new PopupWindow(vDatePick, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mDatePickWindow.setFocusable(true);
		mDatePickWindow.setBackgroundDrawable(new ColorDrawable(0));
		tvMonth.setSelected(false);
		tvWeek.setSelected(true);
	}

    /**
     * Creates the window lazily, only once. Its callbacks read selectPhoneNumber and selectUserId
     * when they fire, so a later tap on another phone row reuses the same window with the new
     * selection.
     */
    private void createPopupWindow() {
        if (mCreditCallWindow == null) {
            mCreditCallWindow = new CreditCallPopupWindow(mActivity);
            mCreditCallWindow.setCallActionListener(new DialogCallback() {

				@Override
				public void onStart() {

				}

                @Override
                public void onPause() {
                    // send sms
                    if (SmsUtil.startSmsChatWithPhoneNumber(mActivity, selectPhoneNumber)) {
                        mActivity.finish();
                    }
                }

                @Override
                public void onResume() {
                    CallPurchaseHelper.ensureCallPrivilege(mActivity, new Runnable() {
                        @Override
                        public void run() {
                            // Same branching as onCreate's popup, except that the contact model is
                            // passed to the cheap call and the analytics label is the contact-info
                            // entrance.
                            if (DtAppInfo.getInstance().isFirstOpen()) {
                                GaTracker.getInstance().sendEvent(
                                        "pstn_call",
                                        "pstn_call_entrance_contact_info", null,
                                        (long) 0);
                                CallStarter.startCheapCall(mActivity, selectPhoneNumber, mContactListItemModel);
                            } else {
                                if (DtAppInfo.getInstance().isDisabled())
                                        CallActionHelper.callWithActivity(mActivity, selectPhoneNumber);
                                    else
                                        CallActionHelper.callPhoneNumber(selectPhoneNumber, null);

                            }
                        }
                    });
                }

				@Override
				public void onStop() {
					onClickCallButton(selectUserId);
				}
            });
        }
    }
	
	/**
	 * After confirmation, sends the delete request and removes the favorite locally, then waits.
	 * Success or failure arrives as ELRANIA_DELETE_FRIEND_RELATION_COMPLETE, and a timeout shows
	 * the network error.
	 */
	private void deleteDTFriend() {
		DialogUtil.showDeleteFriendTipDialog(this,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mContactListItemModel == null)
					return;
				ContactManager.lastSentMessageTime = mContactListItemModel.getUserId();
				long userId = mContactListItemModel.getUserId();
				TpClient.getInstance().deleteFriendRelationship(0, 0, userId);
				FavoriteManager.getInstance().removeDtFavorite(userId);
				HistoryItemDetailActivity.this.showWaitingProgressDialog();
			}
		});
	}
	
    /**
     * Does nothing after confirmation when there is no contact model. Completion arrives as
     * BLOCK_UNBLOCK_FRIEND_COMPLETE, which closes the screen; a timeout shows the network error.
     */
    private void blockDTFriend() {
        final DTActivity activity = (DTActivity) mActivity;
        DialogUtil.showBlockFriendTipDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mContactListItemModel == null)
                    return;
                // The favorite is removed locally right away, without waiting for the server's
                // block result.
                BlockListManager.getInstance().blockUser2(mContactListItemModel.getUserId());
                FavoriteManager.getInstance().removeDtFavorite(mContactListItemModel.getUserId());
                activity.showWaitingDialog(R.string.wait, new DTActivity.TimeoutCallback() {
                    @Override
                    public void onTimeout() {
                        DialogUtil.ShowDialogForNetworkException();
                    }
                });
            }
        });
    }
	

	/**
	 * Keeps the two lists on the same period. A type of 1, which is the incoming list's type set
	 * in setListener, makes the outgoing list query the same time; any other type makes the
	 * incoming list query it. The mode passed on is 1 for month and 2 for week.
	 */
	private CallRecordsListView.OnQueryRecordsTimeChangedListener onQueryRecordsListener = new CallRecordsListView.OnQueryRecordsTimeChangedListener() {
		@Override
		public void onMonthRecordsQueried(String time, int type) {
			hasQueryed = true;
			mCurrentQueryTime = time;
			if (type == 1) {
				outgoingListView.queryRecordsMonth(time);
			} else {
				incomingListView.queryRecordsMonth(time);
			}
            HistoryRecordsInfoUtil.showOutgoingDatePicker(incomingListView, outgoingListView);
            HistoryRecordsInfoUtil.showIncomingDatePicker(incomingListView, outgoingListView);
            HistoryRecordsInfoUtil.showNoRecordsView(incomingListView, outgoingListView, vNoRecords, tvDatePicker, 1, mCurrentQueryTime);
            HistoryRecordsInfoUtil.updateDatePickerMode(mDatePicker, tvMonth, tvWeek, 1);
			// Posted so that the scroll runs after the lists have laid out their new rows.
			// Scrolling at once would act on the old content height.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mScrollView.scrollTo(0, 0);
				}
			});
		}

		@Override
		public void onWeekRecordsQueried(String time, int type) {
			hasQueryed = true;
			mCurrentQueryTime = time;
			if (type == 1) {
				outgoingListView.queryRecordsWeek(time);
			} else {
				incomingListView.queryRecordsWeek(time);
			}
			HistoryRecordsInfoUtil.showOutgoingDatePicker(incomingListView, outgoingListView);
			HistoryRecordsInfoUtil.showIncomingDatePicker(incomingListView, outgoingListView);
			HistoryRecordsInfoUtil.showNoRecordsView(incomingListView, outgoingListView, vNoRecords, tvDatePicker, 2, mCurrentQueryTime);
			HistoryRecordsInfoUtil.updateDatePickerMode(mDatePicker, tvMonth, tvWeek, 2);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mScrollView.scrollTo(0, 0);
				}
			});
		}
	};

    /**
     * Builds the header and section visibility for one call id. For a single user the checks run
     * in a set order: a cached name with a model gives the full profile, a cached name without a
     * model or an unknown or blocked user gives the invite button, a deactivated user gives the id
     * row with the no-account text, and a missing model gives the invite button. Anything else
     * keeps the current layout.
     */
    private void refreshView(long callId){

		if(mTitle != null && ! mTitle.isEmpty()){
			mNameTextView.setText(mTitle);		
		}
		else{
			String temp = ToolsForMessage.GetTitleNameForHistory(callId);
			mNameTextView.setText(temp);
		}

		// Group records never show the id row, the profile, the operations or the name editing.
		// They use the group head image when the group is known, and a local head keyed by call id
		// otherwise.
		if (mCallRecord.isGroupCall()) {
			dingtongIdLayout.setVisibility(View.GONE);
			mHistoryInfoLayout.setVisibility(View.GONE);
			vOperation.setVisibility(View.GONE);
			btnEditName.setVisibility(View.GONE);
			GroupModel group = ContactDataManager.getInstance().getGroupById(callId);
			if(group != null) {
				HeadImgMgr.getInstance().displayHeadImg(group.getGroupId(), HeadImgMgr.HeaderType.Elrania,	mImageHeadView);
			} else {
				HeadImgMgr.getInstance().displayHeadImg(callId,	HeadImgMgr.HeaderType.Local, mImageHeadView);
			}
		} else {
			dingtongIdLayout.setVisibility(View.VISIBLE);
			btnEditName.setVisibility(View.VISIBLE);

			ContactListItemModel model = null;
			if(ContactNameCache.getInstance().containsName(callId)){
				model = ContactDataManager.getInstance().getContactByUserId(callId);
				if(model != null){
					dingtongIdLayout.setVisibility(View.VISIBLE);
					mHistoryInfoLayout.setVisibility(View.VISIBLE);
					vOperation.setVisibility(View.VISIBLE);
					mElraniaID.setText(String.valueOf(model.getElraniaId()));
					mSystemBtnInviteLayout.setVisibility(View.GONE);
					HeadImgMgr.getInstance().displayContactHead(model.getContactId(), model.getUserId(), model.getSocialID(), model.getPhotoUrl(), mImageHeadView);	
					if(model.getSocialID() > 0){
						facebookIcon.setVisibility(View.VISIBLE);
					}else{
						facebookIcon.setVisibility(View.GONE);
					}
				}
				else{
					TZLog.e(tag, "callid = "+callId+ " ContactListItemModel of getElraniaItemFromMap is null");
					HeadImgMgr.getInstance().displayHead(0, callId, 0, null,null, ToolsForMessage.GetTitleNameForHistory(callId),mImageHeadView);
					dingtongIdLayout.setVisibility(View.GONE);
					mHistoryInfoLayout.setVisibility(View.GONE);
					vOperation.setVisibility(View.GONE);
					mSystemBtnInviteLayout.setVisibility(View.VISIBLE);
				}
			}
			else if(UnknownUserManager.getInstance().containsContact(callId) || BlockListManager.getInstance().isBlocked(callId)) {
					dingtongIdLayout.setVisibility(View.GONE);
					mHistoryInfoLayout.setVisibility(View.GONE);
					vOperation.setVisibility(View.GONE);
					mSystemBtnInviteLayout.setVisibility(View.VISIBLE);
					HeadImgMgr.getInstance().displayHead(0, callId, 0, null,null, ToolsForMessage.GetTitleNameForHistory(callId),mImageHeadView);
			}
			else if(DeactiveUserMgr.getSharedInstance().hasUser(mCallRecord.getCallId())) {
				dingtongIdLayout.setVisibility(View.VISIBLE);
				vElraniaTip.setVisibility(View.GONE);
				mElraniaID.setText(DTApplication.getInstance().getResources().getString(R.string.history_detail_info_no_elrania));
				mHistoryInfoLayout.setVisibility(View.GONE);
				mSystemBtnInviteLayout.setVisibility(View.GONE);
				vOperation.setVisibility(View.GONE);
				HeadImgMgr.getInstance().displayHead(0, callId, 0, null,null, ToolsForMessage.GetTitleNameForHistory(callId),mImageHeadView);
			}
			else{
				model = ContactDataManager.getInstance().getContactByUserId(callId);
				if(model == null){
					TZLog.e(tag, "callid = "+callId+ " ContactListItemModel of getElraniaItemFromMap is null");
					dingtongIdLayout.setVisibility(View.GONE);
					mHistoryInfoLayout.setVisibility(View.GONE);
					vOperation.setVisibility(View.GONE);
					mSystemBtnInviteLayout.setVisibility(View.VISIBLE);
				}
			}
			
			// This uses the model loaded in onCreate, not the local model above. Each refresh
			// therefore starts a new set of contact queries and replaces mAsyncQueryHandler.
			if(mContactListItemModel != null) {
				initUIBaseOnID(mContactListItemModel.getContactId() + "");
				if(FavoriteManager.getInstance().isDtFavorite(mContactListItemModel.getUserId())) {
					tvAddFavorite.setText(R.string.contacts_operations_bar_text_remove_favorite);
				}
				else{
					tvAddFavorite.setText(R.string.contacts_operations_bar_text_favorite);
				}
			}
		}
		// Both calls must come last. showMenuLayout reads the id row's final visibility, and
		// showBlockUserInfo may override the invite button that the branches above turned on.
		showMenuLayout();
		showBlockUserInfo();
	}
    
    private View vEditLayout;

	/**
	 * The edit menu is offered only while the id row is visible, so groups, unknown users and
	 * non-contacts never get it.
	 */
	private void showMenuLayout() {
		if (dingtongIdLayout.getVisibility() == View.VISIBLE) {
			mEditLayout.setVisibility(View.VISIBLE);
			return;
		} else {
			mEditLayout.setVisibility(View.GONE);
		}
	}
    
    /**
     * For a blocked user, the invite button is swapped for the unblock button. For any other user,
     * only the unblock button is hidden, and the invite button keeps whatever refreshView set.
     */
    private void showBlockUserInfo() {
        if (mCallRecord == null) {
            return;
        }
        TZLog.d(tag, "showBlockUserInfo " + mCallRecord.getCallId());
        long userId = ToolsForAll.parseLong(mCallRecord.getCallId());
        boolean isBlocked = BlockListManager.getInstance().isBlocked(userId);
        if (isBlocked) {
            if (mSystemBtnInviteLayout != null && mSystemBtnInviteLayout.getVisibility() == View.VISIBLE) {
                mSystemBtnInviteLayout.setVisibility(View.GONE);
            }
            if (mUnblockUserBtnLayout != null && mUnblockUserBtnLayout.getVisibility() == View.GONE) {
                mUnblockUserBtnLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mUnblockUserBtnLayout != null && mUnblockUserBtnLayout.getVisibility() == View.VISIBLE) {
                mUnblockUserBtnLayout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * The result arrives as ELRANIA_BLOCK_UNBLOCK_FRIEND_COMPLETE, whose handler dismisses the
     * dialog and closes the screen.
     */
    private void unBlockUser() {
        long userId = ToolsForAll.parseLong(mCallRecord.getCallId());
        TZLog.d(tag, "unblock user " + userId);
        BlockListManager.getInstance().unBlockFriend(userId);
        showWaitingProgressDialog();
    }

    /**
     * The receiver dismisses the dialog on success. If no broadcast arrives before the timeout,
     * the network error dialog is shown instead.
     */
    private void showWaitingProgressDialog() {
        this.showWaitingDialog(R.string.wait, new DTActivity.TimeoutCallback() {
            @Override
            public void onTimeout() {
                DialogUtil.ShowDialogForNetworkException();
            }
        });
    }
    
	/**
	 * Does more than attach listeners: it sets the title and runs the first refreshView. It also
	 * adds the name-editing handlers only for non-group records. A call id that is not numeric
	 * becomes 0.
	 */
	private void setListener(){
		long callId=0;
		try{
			callId = Long.parseLong(mCallRecord.getCallId());
		}catch(NumberFormatException e){
			callId = 0;
		}
		if(mTitle != null && ! mTitle.isEmpty()){
			mNameTextView.setText(mTitle);		
		}
		else{
			String temp = ToolsForMessage.GetTitleNameForHistory(callId);
			mNameTextView.setText(temp);
		}
		refreshView(callId);
		if (!mCallRecord.isGroupCall()) {
			setEditNameListener();
		}
		
		mBackLayout.setOnClickListener(this);
		mSMSButton.setOnClickListener(this);
		mCallButton.setOnClickListener(this);
		mPushTalkMessage.setOnClickListener(this);
		mSystemBtnInviteLayout.setOnClickListener(this);
		tvAddFavorite.setOnClickListener(this);
		tvDeleteUser.setOnClickListener(this);
		datePickerLayout.setOnClickListener(this);
		btnEditName.setOnClickListener(this);
		vNameClear.setOnClickListener(this);
		// Focus goes to the head image so that etName does not hold it at start. When etName later
		// loses focus, its listener hides the edit layout and the keyboard.
		mImageHeadView.setFocusable(true);  
		mImageHeadView.setFocusableInTouchMode(true);  
		mImageHeadView.requestFocus();
		mImageHeadView.setOnClickListener(this);
		
		// These type values are the ones the query listener compares, where 1 means incoming and 2
		// means outgoing.
		incomingListView.setType(1);
		outgoingListView.setType(2);
		incomingListView.setOnQueryRecordsTimeChangedListener(onQueryRecordsListener);
		outgoingListView.setOnQueryRecordsTimeChangedListener(onQueryRecordsListener);

		// Only the incoming list shows its own date picker at first. The HistoryRecordsInfoUtil
		// calls below then adjust both lists.
		outgoingListView.setDatePickerVisibility(View.GONE);
		
		incomingListView.setCallRecord(mCallRecord, mIsMissed);
		outgoingListView.setCallRecord(mCallRecord, mIsMissed);
		// Uses a four-digit year and two-digit month and day in the default locale, the same
		// format the lists and the no-records view receive.
		mCurrentQueryTime = new SimpleDateFormat("yyyy/MM/dd").format(new Date(mCallRecord.getStartTime()));
		// The 50 ms delay lets the lists lay out before the screen returns to the top.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, 0);
			}
		}, 50);
        HistoryRecordsInfoUtil.showIncomingDatePicker(incomingListView, outgoingListView);
        HistoryRecordsInfoUtil.showOutgoingDatePicker(incomingListView, outgoingListView);
        HistoryRecordsInfoUtil.showNoRecordsView(incomingListView, outgoingListView, vNoRecords, tvDatePicker, 
		                                         mDatePicker.getMode(), mCurrentQueryTime);
		
		vEditLayout.setVisibility(View.VISIBLE);
		mUnblockUserBtnLayout.setOnClickListener(this);
		mEditLayout.setOnClickListener(this);
	}
	
	/**
	 * Does nothing while m_phoneNumber is empty. A "+" is added in front, so a stored "441234"
	 * becomes "tel:+441234", and the screen closes after the system call starts.
	 */
	private void doRegularCall() {
		if (m_phoneNumber.length() > 0) {
			TelephonyUtil.startSystemCall(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+" + m_phoneNumber)));
			finish();
		}
	}


	
	/**
	 * Starts a free call only when CallManager allows calling this user. Otherwise the tap has no
	 * visible effect.
	 */
	private void onClickCallButton(long userId){
		if(CallManager.getInstance().canCallUser(userId)){
			CallStarter.startFreeCallAfterCheck(this, userId);
		}
	}
	
	/**
	 * Swaps the name display for the edit field, fills it with the current UI name fully selected
	 * and opens the keyboard. Saving happens in the editor-action listener from
	 * setEditNameListener.
	 */
	private void onClickEditName() {
		if(mContactListItemModel != null) {
			nameDisplayLayout.setVisibility(View.GONE);
			editNameLayout.setVisibility(View.VISIBLE);
			etName.requestFocus();
			String oldName = mContactListItemModel.getContactNameForUI();
			etName.setText(oldName);
			etName.setSelection(0, etName.getText().length());
			ToolsForAll.ShowInputMethod(this);
		} else {
			TZLog.e(tag, "model is null while mType is Elrania");
		}
	}
	
	/**
	 * Decides by the user id whether the contact is already a favorite, then adds or removes it
	 * with both ids and flips the label without re-reading state.
	 */
	private void onClickFavoriteButton(){
		if(mContactListItemModel == null)
			return;
		long contactId = mContactListItemModel.getContactId();
		long userId = mContactListItemModel.getUserId();
		if(FavoriteManager.getInstance().isDtFavorite(userId)){
			FavoriteManager.getInstance().removeFavorite(userId, contactId);
			tvAddFavorite.setText(R.string.contacts_operations_bar_text_favorite);
		}
		else{
			FavoriteManager.getInstance().addFavorite(userId, contactId);
			tvAddFavorite.setText(R.string.contacts_operations_bar_text_remove_favorite);
		}
	}
	
	/**
	 * Chooses the display name. With isNeedShowNum, it is raw+number or, with a nickname,
	 * nick+number+raw. Without it, it is the raw name or nick+"("+raw+")", so the nickname "Bo"
	 * with the raw name "Robert" shows "Bo(Robert)".
	 */
	private void resetElraniaNameTextView() {
		boolean noNick = false;
		if(mContactListItemModel.getNickName() == null || mContactListItemModel.getNickName().isEmpty()) {
			noNick = true;
		}
		TZLog.d(tag, "resetElraniaNameTextView, noNick:"+noNick);
		String contactNameRaw = mContactListItemModel.getContactNameRaw();
		String contactShowNum = mContactListItemModel.getContactShowNumString();
		String nickName = mContactListItemModel.getNickName();

		TZLog.d(tag, "resetElraniaNameTextView, contactNameRaw:"+contactNameRaw);
		TZLog.d(tag, "resetElraniaNameTextView, contactShowNum:"+contactShowNum);
		TZLog.d(tag, "resetElraniaNameTextView, nickName:"+nickName);
		TZLog.d(tag, "resetElraniaNameTextView, isNeedShowNum:"+mContactListItemModel.isNeedShowNum());
		if(mContactListItemModel.isNeedShowNum()) {
			String disName = noNick ? mContactListItemModel.getContactNameRaw() 
						+ mContactListItemModel.getContactShowNumString() 
						: mContactListItemModel.getNickName()+mContactListItemModel.getContactShowNumString()
							+ mContactListItemModel.getContactNameRaw();
			mNameTextView.setText(disName);
		} else {
			String disName = noNick ? mContactListItemModel.getContactNameRaw() 
						: mContactListItemModel.getNickName()+"("+mContactListItemModel.getContactNameRaw()+")" ;

			// Only reachable without a nickname and with an empty or null raw name. The id is then
			// shown as the name, so the separate id row is hidden.
			if(disName == null || disName.isEmpty()) {
				disName = getResources().getString(R.string.elrania_id)+ mContactListItemModel.getElraniaId();
				if (dingtongIdLayout != null) {
					dingtongIdLayout.setVisibility(View.GONE);
				}
			}
			mNameTextView.setText(disName);
		}
	}
	
	/**
	 * Handlers for the inline name editor. Losing focus cancels the edit, the text watcher limits
	 * the input, and Done saves it.
	 */
	private void setEditNameListener() {
		etName.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					editNameLayout.setVisibility(View.GONE);
					nameDisplayLayout.setVisibility(View.VISIBLE);
					ToolsForAll.CollapseSoftInputMethod(HistoryItemDetailActivity.this,etName);
				}
			}
		});
		
		etName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString().trim();
				// When the trimmed text has special characters or is longer than 64 bytes, it is
				// replaced with the string that SpecialCharacterUtil returns, and the cursor moves
				// to the end. The setText call fires this watcher again with the replaced text.
				if(SpecialCharacterUtil.isContainsSpecialCharacters(str)
						|| SpecialCharacterUtil.isGreatThanNumbyte(str, 64)) {
					CloseCallback closeCallBack = new CloseCallback() {
						
						@Override
						public void onCloseClick() {
							// After the warning closes, the window goes back to pan mode and the
							// keyboard reopens after 200 ms, which gives the dialog time to leave.
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									ToolsForAll.ShowInputMethod(HistoryItemDetailActivity.this);
								}
							}, 200);
						}
					};
					String toShow = SpecialCharacterUtil.CheckIsContainsSpecialCharactersAndGreatThanNum(str, HistoryItemDetailActivity.this, closeCallBack, start, count);
					TZLog.d(tag, "onTextChanged...str="+s.toString()+"; toShow="+toShow);
					etName.setText(toShow);
					etName.setSelection(etName.getText().toString().trim().length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String input = etName.getText().toString();
					// Saves only when the input differs from both the raw name and the current
					// nickname; otherwise the editor just closes. The model, local database,
					// label, server and name cache are updated in that order, so putName stores
					// the name built from the new nickname.
					if(!input.equals(mContactListItemModel.getContactNameRaw()) 
							&& !input.equals(mContactListItemModel.getNickName())) {
						mContactListItemModel.setNickName(input);
						ContactDataManager.getInstance().updateNickName(mContactListItemModel.getUserId(), input);
						resetElraniaNameTextView();
						TpClient.getInstance().changeFriendNickname(0, 0, mContactListItemModel.getUserId(), input);
						ContactNameCache.getInstance().putName(mContactListItemModel.getUserId(), mContactListItemModel.getContactNameForUI());
					}
					editNameLayout.setVisibility(View.GONE);
					nameDisplayLayout.setVisibility(View.VISIBLE);
					ToolsForAll.CollapseSoftInputMethod(HistoryItemDetailActivity.this,etName);
				}
				// Returning false lets the default editor-action handling continue after this
				// listener.
				return false;
			}
		});
	}
	
	
	/**
	 * Uses the application's content resolver. AsyncQueryHandler delivers results on the thread
	 * that created it, here the main thread, so onQueryComplete may change views directly.
	 */
	private void initUIBaseOnID(String contactId){
		mAsyncQueryHandler = new ContactInfoQueryHandler(DTApplication.getInstance().getContentResolver());
		ContactInfoViews.startContactQueries(contactId, mAsyncQueryHandler);
	}
	
	
	
	private String selectPhoneNumber;
	private long selectUserId;
	/**
	 * Normalizes the tapped number before offering call options. When the parser fails but a
	 * country code is found and the number has more than 10 characters, the raw number is used.
	 * Numbers that fail the keypad or digits-and-plus checks are sent to the keypad instead.
	 */
	private void onClickForCallWithPopWindow(String PhoneNumber, long userid, View anchor) { 	
		GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_entrance_history", null, (long)0);
		
		String result = PhoneNumberParser.parserPhoneNumber(PhoneNumber);
		if(result == null) {
			if(!"".equals(DtUtil.getCountryCodeByPhoneNumber(PhoneNumber)) && PhoneNumber.length() > 10) {
				result = PhoneNumber;
			}
		}
		if(!PhoneNumberUtils.invalidNumberToKeyPad(result) 
				&& DtUtil.isPureDigitalOrStartWithPlus(PhoneNumber)) {
			selectPhoneNumber = result;
			selectUserId = userid;
			createPopupWindow();
			// The free-call option is offered only when the number maps to a user id greater than
			// zero.
			mCreditCallWindow.showCallOptions(selectUserId > 0, selectPhoneNumber);
			mCreditCallWindow.show(anchor);
		} else {
			gotoKeypad(PhoneNumber);
		}
	}
	
	/**
	 * Numbers that PhoneNumberUtils sees as having an international prefix are returned unchanged,
	 * and numbers starting with "+" are processed. All others go through parserPhoneNumber, which
	 * may return null; the phone-row code then falls back to the raw number.
	 */
	private String parsePhoneNumber(String number) {
		String inValidResult = PhoneNumberUtils.hasIntePrefix(number);
		if(inValidResult != null) {
			return number;
		}
		if(number.startsWith("+")) {
			return PhoneNumberParser.getProcessedString(number);
		}
		return PhoneNumberParser.parserPhoneNumber(number);
	}
	
	/**
	 * Asks the main UI through a broadcast to switch layout with this number prefilled, then
	 * closes so that the main screen is visible.
	 */
	private void gotoKeypad(String number) {
		TZLog.d(tag, "no country code for this phone number="+number);
        Intent switchIntent = new Intent(BroadcastAction.SWITCH_LAYOUT_OF_MAIN_UI);
        switchIntent.putExtra("layout_index", 2);
        switchIntent.putExtra("phone_number", number);
        mActivity.sendBroadcast(switchIntent);
        finish();
	}

	/**
	 * An inner class so it can fill the activity's layouts. Each case clears its layout first, so
	 * repeated refreshView queries do not duplicate rows. It closes the cursor after reading, and
	 * in most cases calls hideDeliverView only when a cursor came back.
	 */
	public class ContactInfoQueryHandler extends AsyncQueryHandler {
	    public ContactInfoQueryHandler(ContentResolver cr) {
	        super(cr);
	    }

	    @Override
		public void onQueryComplete(int token, Object cookie, Cursor cursor) {
	        switch (token){
		        case GET_COMPANY:
		        	if (cursor != null) {
						ContactInfoViews.appendCursorText(cursor, mCompanyTextView);
						cursor.close();
					}
		        	break;
		        	
		        case GET_PHONE:
		        	// Phone types are clamped: below 1 becomes 1 and above 20 becomes 6, so type 0
		        	// gives 1 and type 25 gives 6. Rows with a null number are skipped, and each
		        	// row's user id is looked up by its raw number.
		        	mPhoneLayout.removeAllViews();
	        		if(cursor != null){
	        			while(cursor.moveToNext()){
	        				int type = cursor.getInt(0);
	        				final String phoneNumber = cursor.getString(1);
	        				if(phoneNumber == null) {
	        					continue;
	        				}
	        				boolean bFavorite = FavoriteManager.isFavoriteNumber(mContactListItemModel.getContactId(),phoneNumber);

	        				if(type < 1){
	        					type = 1;
	        				}
	        				
	        				if(type > 20){
	        					type = 6;
	        				}
	        				
	        				String tempPhoneNumber = parsePhoneNumber(phoneNumber);
	        				
	        				if(tempPhoneNumber == null) {
	        					tempPhoneNumber = phoneNumber;
	        				}
	        				final String phoneForCall = tempPhoneNumber;
	        				final long userId = ContactDbManager.getUserIdByPhoneNumber(phoneNumber);
	        				ContactInfoViews.addCallableItem(mPhoneLayout, HistoryItemDetailActivity.this, GlobalForContactType.getResourceIdByPhoneType(type), phoneForCall, userId, bFavorite, new View.OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					onClickForCallWithPopWindow(phoneForCall, userId, v);
		        				}
	        				});
	        			}
	        			cursor.close();
	        			ContactInfoViews.hideDeliverView(mPhoneLayout);
	        		}
		        	break;
		        	
		        case GET_EMAIL:
		        	mEmailLayout.removeAllViews();
	        		if(cursor != null){
	        			while(cursor.moveToNext()){
	        				int type = cursor.getInt(0);
	        				final String content = cursor.getString(1);
	        				
	        				// Here, and in the following cases, only types below 1 are raised to
	        				// 1, so type 0 reads array index 0.
	        				if(type < 1){
	        					type = 1;
	        				}
	        				
	        				ContactInfoViews.addEmailItem(mEmailLayout, HistoryItemDetailActivity.this, GlobalForContactType.EmailTypes[type - 1], content);
	        			}
	        			cursor.close();
	        			ContactInfoViews.hideDeliverView(mEmailLayout);
	        		}
		        	break;
		        	
		        case GET_WEBSITE:
		          	mHomepageLayout.removeAllViews();
	        		if(cursor != null){
	        			while(cursor.moveToNext()){
	        				int type = cursor.getInt(0);
	        				String content = cursor.getString(1);
	        				if(type < 1){
	        					type = 1;
	        				}
	        				
	        				ContactInfoViews.addInfoItem(mHomepageLayout, HistoryItemDetailActivity.this, GlobalForContactType.HomepageTypes[type - 1], content);
	        			}
	        			cursor.close();
	        			ContactInfoViews.hideDeliverView(mHomepageLayout);
	        		}
		        	break;
		        case GET_ADDRESS:
		        	mAddressLayout.removeAllViews();
	        		if(cursor != null){
	        			while(cursor.moveToNext()){
	        				int type = cursor.getInt(0);
	        				String street = cursor.getString(1);
	        				String city = cursor.getString(2);
	        				String state = cursor.getString(3);
	        				String zip = cursor.getString(4);
	        				String country = cursor.getString(5);
	        				
	        				if(type < 1){
	        					type = 1;
	        				}
	        				
	        				ContactInfoViews.addAddressView(mAddressLayout, HistoryItemDetailActivity.this, GlobalForContactType.DefaultContactsTypes[type - 1], street, city, state, zip, country);
	        			}
	        			cursor.close();
	        			ContactInfoViews.hideDeliverView(mAddressLayout);
	        		}
		        	break;
		        case GET_BIRTHDAY:
		        	mBirthLayout.removeAllViews();
		        	// Birthday rows have no type column, and hideDeliverView runs even when the
		        	// cursor is null.
		        	if(cursor != null){
		        		while(cursor.moveToNext()){
		        			String content = cursor.getString(0);
		        			ContactInfoViews.addOptionalItem(mBirthLayout, HistoryItemDetailActivity.this, getResources().getString(R.string.profile_birthday), content);
		        		}
		        		cursor.close();
		        	}
		        	ContactInfoViews.hideDeliverView(mBirthLayout);
		        	break;
		        case GET_DATE:
		        	mDateLayout.removeAllViews();
	        		if(cursor != null){
	        			while(cursor.moveToNext()){
	        				int type = cursor.getInt(0);
	        				String content = cursor.getString(1);
	        				if(type < 1){
	        					type = 1;
	        				}
	        				
	        				ContactInfoViews.addInfoItem(mDateLayout, HistoryItemDetailActivity.this, GlobalForContactType.RelationTypes[type - 1], content);
	        			}
	        			cursor.close();
	        			ContactInfoViews.hideDeliverView(mDateLayout);
	        		}
		        	break;
		        case GET_RELATION:
		        	mMemberLayout.removeAllViews();
	        		if(cursor != null){
	        			while(cursor.moveToNext()){
	        				int type = cursor.getInt(0);
	        				String content = cursor.getString(1);
	        				if(type < 1){
	        					type = 1;
	        				}
	        				
	        				ContactInfoViews.addInfoItem(mMemberLayout, HistoryItemDetailActivity.this, GlobalForContactType.RelationTypes[type - 1], content);
	        			}
	        			cursor.close();
	        			ContactInfoViews.hideDeliverView(mMemberLayout);
	        		}
		        	break;
		        case GET_IM:
		        	mIMLayout.removeAllViews();
	        		if(cursor != null){
	        			while(cursor.moveToNext()){
	        				int type = cursor.getInt(0);
	        				String content = cursor.getString(1);
	        				if(type < 1){
	        					type = 1;
	        				}
	        				
	        				ContactInfoViews.addInfoItem(mIMLayout, HistoryItemDetailActivity.this, GlobalForContactType.DefaultContactsTypes[type - 1], content);
	        			}
	        			cursor.close();
	        			ContactInfoViews.hideDeliverView(mIMLayout);
	        		}
		        	break;
		        case GET_NOTE:
		        	mNotesLayout.removeAllViews();
	        		if(cursor != null){
	        			while(cursor.moveToNext()){
	        				String note = cursor.getString(0);
	        				// Empty notes add no row; a single non-empty note adds one.
	        				if(!"".equals(note)){
	        					ContactInfoViews.addOptionalItem(mNotesLayout, HistoryItemDetailActivity.this, getResources().getString(R.string.contacts_add_notes), note);
	        				}
	        			}
	        			cursor.close();
	        		}
	        		ContactInfoViews.hideDeliverView(mNotesLayout);
		        	break;
	        }
	    }
	}

	/**
	 * Dispatches by view id. Back, message, push-to-talk and the invite flow return at once; the
	 * remaining ids fall through to the end of the method.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.history_item_detail_back){
			finish();
			return;
		}

		if(v.getId() == R.id.contacts_info_elrania_btn_call) {
			// The model is fetched fresh by call id rather than taken from mContactListItemModel.
			// Without a model, or when CallManager refuses, the tap does nothing.
			ContactListItemModel model = ContactUtil.getLatestContactModel(Long.valueOf(mCallRecord.getCallId()));
			if(model != null) {
				if(CallManager.getInstance().canCallUser(model.getUserId())){
					CallStarter.startFreeCallAfterCheck(this, model.getUserId());
				}
			}
			return;
		}
		else if(v.getId() == R.id.contacts_info_elrania_btn_msg){
			ChatMgr.getInstance().changeViewToChat(mCallRecord.getCallId(),this);
			finish();
			return;
		}
		else if(v.getId() == R.id.contacts_info_elrania_btn_ptt){
			onClickPushToTalkButton();
			return;
		}
		else if(v.getId() == R.id.history_detail_info_invite){			
			// When an unblock confirmation or the unknown-user warning is shown instead, the
			// invite is not opened.
			if(BlockListManager.showUnblockConfirm(HistoryItemDetailActivity.this, Long.valueOf(mCallRecord.getCallId())) 
					|| ContactManager.showUnknownTlakWarning(this,Long.valueOf(mCallRecord.getCallId()))) {
				return;
			}
			InviteFriendUtil.openInviteElraniaUser(HistoryItemDetailActivity.this,Long.valueOf(mCallRecord.getCallId()),false);
			return;
		}
		else if (v.getId() == R.id.tv_add_favorite) {
			onClickFavoriteButton();
		}
		else if(v.getId() == R.id.tv_delete_user){
			deleteDTFriend();
		}
		else if (v.getId() == R.id.ll_date_picker) {
			mDatePickWindow.showAtLocation(mScrollView, Gravity.BOTTOM, 0, 0);
		}
		else if(v.getId() == R.id.tv_month){
            HistoryRecordsInfoUtil.updateDatePickerMode(mDatePicker, tvMonth, tvWeek, 1);
			incomingListView.setDatePickerMode(mDatePicker.getMode());
			outgoingListView.setDatePickerMode(mDatePicker.getMode());
		}
		else if(v.getId() == R.id.tv_week){
            HistoryRecordsInfoUtil.updateDatePickerMode(mDatePicker, tvMonth, tvWeek, 2);
			incomingListView.setDatePickerMode(mDatePicker.getMode());
			outgoingListView.setDatePickerMode(mDatePicker.getMode());
		}
		else if(id == R.id.btn_cancel) {
			mDatePickWindow.dismiss();
		}
		else if (id == R.id.btn_done) {
			mCurrentQueryTime = mDatePicker.getSelectedDate();
			incomingListView.setDatePickerMode(mDatePicker.getMode());
			outgoingListView.setDatePickerMode(mDatePicker.getMode());
			HistoryRecordsInfoUtil.updateRecordsList(incomingListView, outgoingListView, mScrollView, vNoRecords, tvDatePicker, mDatePicker, mHandler, mCurrentQueryTime);
			mDatePickWindow.dismiss();
		}
		else if(id == R.id.profile_btn_edit_nickname) {
			onClickEditName();
		}
		else if(id == R.id.profile_btn_cancle) {
			etName.setText("");
		}
		else if(id == R.id.contacts_info_photo) {
			showImageInGalley();
		}
		else if(id == R.id.history_detail_info_unblock) {
			unBlockUser();
		}
		else if(id == R.id.contacts_info_edit) {
			showDTContactEditDialog();
		}
	}
	
	/**
	 * When logged in, opens push-to-talk with this user and closes the screen. Otherwise the
	 * network error is shown on the foreground activity, and only while the app is not in the
	 * background.
	 */
	private void onClickPushToTalkButton(){
		if(AppConnectionManager.getInstance().isLoggedIn())
		{
			WalkieTalkieManager.getInstance().startWalkieTalkie( Long.valueOf(mCallRecord.getCallId()), false, this);
			finish();
			return;
		}
		else
		{
			if(!DTApplication.getInstance().isAppInBackground() && DTApplication.getInstance().getCurrentActivity() != null){
				DialogUtil.ShowDialogForNetworkError(DTApplication.getInstance().getCurrentActivity());
			}
		}
	}

	@Override
	public void onDestroy() {
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(myBroadcastReceiver);
		super.onDestroy();
		if (mAsyncQueryHandler != null) {
			// Drops pending query results so that onQueryComplete does not touch views after
			// destruction.
			mAsyncQueryHandler.removeCallbacksAndMessages(null);
			mAsyncQueryHandler = null;
		}
		if (m_credit_call_popwin != null) {
			m_credit_call_popwin.unregisterCallbacks();
		}
		if (mCreditCallWindow != null) {
			mCreditCallWindow.unregisterCallbacks();
		}
		
		EventBus.getDefault().post(new UnregisterEventBusEvent());
	}

	/**
	 * Reloads the records each time the screen returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (hasQueryed) {
			HistoryRecordsInfoUtil.updateRecordsList(incomingListView, outgoingListView, mScrollView, vNoRecords, tvDatePicker, mDatePicker, mHandler, mCurrentQueryTime);
			return;
		}
		// Only the list matching the call direction is shown before any query
		boolean callIn = HistoryRecordsInfoUtil.isCallIn(mCallRecord);
		// isCallIn picks the list that matches the record's direction, and the other list is
		// hidden.
		HistoryRecordsInfoUtil.updateRecordsList(callIn ? incomingListView : outgoingListView, mScrollView, vNoRecords, tvDatePicker, mDatePicker, mHandler, mCurrentQueryTime);
		if (callIn) {
			outgoingListView.setVisibility(View.GONE);
			return;
		}
		incomingListView.setVisibility(View.GONE);
	}

	/**
	 * Opens the large photo only when an HD image exists. For groups and users that means either
	 * database image info or a cached head file; a contact with a local head image uses its local
	 * file, and only when that file exists.
	 */
	private void showImageInGalley() {
		long callId=0;
		try{
			callId = Long.parseLong(mCallRecord.getCallId());
		}catch(NumberFormatException e){
			callId = 0;
		}

		if (mCallRecord.isGroupCall()) {
			GroupModel group = ContactDataManager.getInstance().getGroupById(callId);
			if(group != null) {
				boolean hasHDImg = HeadImgMgr.getInstance().hasHeadFile(group.getGroupId(), HeadImgMgr.HeaderType.Elrania, 1);
				if (ContactDbManager.getHdImageInfo(group.getGroupId()) != null || hasHDImg) {
					PhotoLookImageActivity.start(this, group.getGroupId());
				}
			}
		} else {
			ContactListItemModel model = ContactDataManager.getInstance().getContactByUserId(callId);
			if(model != null) {
				if (HeadImgMgr.getInstance().hasHeadImg(model.getContactId(), HeadImgMgr.HeaderType.Local)) {
					if (HeadImgMgr.getInstance().hasHeadFile(model.getContactId(), HeadImgMgr.HeaderType.Local, 2)) {
						PhotoLookImageActivity.startLocal(this, HeadImgMgr.getInstance().getHeadFilePath(HeadImgMgr.HeaderType.Local, model.getContactId(), 2));
					}
				} else {
					boolean hasHDImg = HeadImgMgr.getInstance().hasHeadFile(model.getUserId(), HeadImgMgr.HeaderType.Elrania, 1);
					if (ContactDbManager.getHdImageInfo(model.getUserId()) != null || hasHDImg) {
						PhotoLookImageActivity.start(this, model.getUserId());
					}
				}
			}

		}
	}

	/**
	 * Hides every profile detail section for a deactivated user; nothing else in this class shows
	 * them again.
	 */
	private void setProfileInVisible() {
		mPhoneLayout.setVisibility(View.GONE);
		mEmailLayout.setVisibility(View.GONE);
		mHomepageLayout.setVisibility(View.GONE);
		mAddressLayout.setVisibility(View.GONE);
		mDateLayout.setVisibility(View.GONE);
		mMemberLayout.setVisibility(View.GONE);
		mIMLayout.setVisibility(View.GONE);
		mNotesLayout.setVisibility(View.GONE);
		mBirthLayout.setVisibility(View.GONE);
	}
	
	/**
	 * The menu is built only for a positive call id, with position 0 for edit name, 1 for delete
	 * and 2 for block. It closes after any choice, and a non-positive id is only logged.
	 */
	private void showDTContactEditDialog() {
		final long callId = ToolsForAll.parseLong(mCallRecord.getCallId());
		String editText = getResources().getString(R.string.menu_edit_name);
		String editTitle = getResources().getString(R.string.contacts_edit_title);
		String deleteText = getResources().getString(R.string.menu_delete);
		String block = getResources().getString(R.string.menu_block);
	
		final PopupMenu2 menu = new PopupMenu2(this);
		
		if(callId > 0) {
				menu.setItems(new String[]{editText, deleteText, block}, new int[]{R.drawable.popup_menu_icon_edit, R.drawable.icon_group_del, R.drawable.popup_menu_icon_delete});
				menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
						case 0:
							onClickEditName();
							break;
						case 1:
							deleteDTFriend();
							break;
		                case 2:
		                    blockDTFriend();
		                    break;

						default:
							break;
						}
						menu.dismiss2();	
					}
				});
				menu.show(mEditLayout);
		} else {
			TZLog.e(tag, "User ID is "+callId);
		}
	}
}
