/*
 * Shows a detail screen for one social-network contact passed in by start, switching between app
 * actions and invite actions depending on whether the contact has an app user ID. onCreate reads
 * the contact from the launch intent, fills in the about-me text, then calls initUI to bind views
 * and setListener to pick the visible button set. A broadcast receiver registered in onCreate
 * listens for refreshed contact data and for user deactivation. Refreshed data is stored in
 * fleshsocialElement and posted to mHandler, which rewrites the name, friend counts and about-me
 * text. The receiver is unregistered in onDestroy.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.stats.GaTracker;
import app.dialog.CustomDialog;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.CallStarter;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.WalkieTalkieManager;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.ToolsForPresence;
import me.core.app.im.view.RecyclingImageView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.syvovik.app.im.log.TZLog;

public class FacebookDetailActivity extends DTActivity implements View.OnClickListener {
	public static final String TAG = "me.core.app.im.facebook";
	private static String tag = "FacebookDetailActivity";
	
	private LinearLayout mElraniaBtnLayout;
	private LinearLayout mElraniaBtnCall;
	private LinearLayout mElraniaBtnMsg;
	private LinearLayout mElraniaBtnTalk;
	private LinearLayout mFacebookBtnLayout;
	private LinearLayout mBackLayout;
	private LinearLayout mRefreshLayout;
	private LinearLayout mInviteLayout;
	private LinearLayout mFacebookChatLayout;
	private LinearLayout mRecommendLayout;
	private LinearLayout mFriendsLayout;
	private LinearLayout mFullProfileLayout;
	
	private TextView tvTitle;
	private TextView tvStatus;
	
	private TextView mInviteUserName;
	
	private TextView tvUserName;
	
	private TextView mFacebookFriendsCountTextView;
	private TextView mFacebookFriendsCommonCountTextView;
	
	private TextView tvElraniaIdText;
	private TextView tvElraniaId;
	private DTSocialContactElement socialElement;
	private DTSocialContactElement fleshsocialElement;
	private RecyclingImageView ivPhoto; 
	private TextView mAboutMeTextView;
	private String mAboutMe;
	/**
	 * Compared against the deactivated user ID in the receiver; 0 never matches, because that
	 * check also requires an ID above 0.
	 */
	private long curUserId = 0;
	
	public enum PendingAction {
		NONE, PUBLISH_FEED_DIAlOG, GET_FRIEND_COUNT
	};

	private  PendingAction mPendingAction = PendingAction.NONE;
	
	private final int REFRESHUI = 1;	
	/**
	 * Created during field initialisation on the activity's thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESHUI:
				tvUserName.setText(fleshsocialElement.displayName);
				mInviteUserName.setText(fleshsocialElement.displayName);
				mFacebookFriendsCountTextView.setText(fleshsocialElement.mFacebookFriendsCount);
				mFacebookFriendsCommonCountTextView.setText(fleshsocialElement.mFacebookFriendsCommonCount);
				System.out.println("find abme  " + fleshsocialElement.aboutMe);
				// Replaces the about-me text only when it carries content; null, empty or the
				// literal "null" leave the current text in place.
				if(fleshsocialElement.aboutMe != null&&(!(fleshsocialElement.aboutMe.equals("")) && !(fleshsocialElement.aboutMe.equals("null")))){
					mAboutMeTextView.setText(fleshsocialElement.aboutMe);
					mAboutMeTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					mAboutMeTextView.setSingleLine(true);
				}
				Toast.makeText(FacebookDetailActivity.this,
						R.string.Facebook_info_lastest, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Both actions arrive here because the same receiver is registered for each filter in
        	// onCreate.
        	if (intent.getAction().equals(
    				BroadcastAction.FACEBOOK_DOWN_HEAD_PHOTO_OK)) {		
    			// The refreshed contact is stored before posting, since the handler reads it from
    			// this field rather than from the message.
    			fleshsocialElement = (DTSocialContactElement)intent.getSerializableExtra("friendinfo");
    			Message msg = new Message();
    			msg.what = REFRESHUI;
    			mHandler.sendMessage(msg);
    		}else if(intent.getAction().equals(BroadcastAction.CONTACT_INFO_USER_DEACTIVE)){
    			long userId = intent.getLongExtra("UserId", 0);
    			TZLog.d(tag, "deactive...userId=" + userId);
    			// The dialog appears only for the contact on this screen; a broadcast for another
    			// user, or with no UserId extra (default 0), is ignored.
    			if(userId > 0 && curUserId == userId){
    				showDialogForUserDeactive();
    			}
    		}
        }
    };
    
    static public Intent getOpenFacebookIntent(Context context, String fbObjectIdOrAppId) {  
    	Intent intent = null;
    	try {
    		context.getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
    		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"+ fbObjectIdOrAppId)); //Trys to make intent with FB's URI
    	} catch (Exception e) {
    		// getPackageInfo throws when the package is not installed, so this branch is the
    		// fallback to the browser.
    		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" +fbObjectIdOrAppId)); //catches and opens a url to the desired page
    	}
    	return intent;
    }
    
	/**
	 * Needs socialElement and mAboutMe already set, because the counts, about-me text and photo
	 * are taken from them here.
	 */
	private void initUI() {
		mBackLayout = (LinearLayout)findViewById(R.id.contacts_facebook_detail_back);
		mRefreshLayout = (LinearLayout)findViewById(R.id.contacts_facebook_detail_refresh);
		
		tvTitle = (TextView) findViewById(R.id.contacts_facebook_detail_title);
		tvStatus = (TextView) findViewById(R.id.contacts_facebook_detail_status);
		
		ivPhoto = (RecyclingImageView)findViewById(R.id.contacts_facebook_detail_photo);
		tvUserName = (TextView) findViewById(R.id.contacts_facebook_detail_name);
		
		tvElraniaIdText = (TextView) findViewById(R.id.contacts_facebook_detail_id_text);
		tvElraniaIdText.setText(getString(R.string.elrania_id));
		tvElraniaId =  (TextView) findViewById(R.id.contacts_facebook_detail_id);		
				
		mElraniaBtnLayout = (LinearLayout)findViewById(R.id.contacts_elrania_btn_layout);
		mElraniaBtnCall = (LinearLayout)findViewById(R.id.contacts_info_elrania_btn_call);
		mElraniaBtnMsg = (LinearLayout)findViewById(R.id.contacts_info_elrania_btn_msg);
		mElraniaBtnTalk = (LinearLayout)findViewById(R.id.contacts_info_elrania_btn_ptt);
		
		mFacebookBtnLayout = (LinearLayout)findViewById(R.id.contacts_facebook_btn_layout);
		mInviteLayout = (LinearLayout)findViewById(R.id.facebook_detail_btn_invite);
		mInviteUserName = (TextView) findViewById(R.id.facebook_detail_invite_btn_username);
		mFacebookChatLayout = (LinearLayout)findViewById(R.id.contacts_facebook_detail_btn_chat);
		
		mRecommendLayout = (LinearLayout)findViewById(R.id.contacts_facebook_detail_btn_recommend);
		mFriendsLayout = (LinearLayout)findViewById(R.id.contacts_facebook_detail_btn_friends);
		mFullProfileLayout = (LinearLayout)findViewById(R.id.contacts_facebook_detail_btn_full_profile);
		
		mFacebookFriendsCountTextView = (TextView)findViewById(R.id.facebook_detail_friends_count);
		mFacebookFriendsCommonCountTextView = (TextView)findViewById(R.id.facbook_detail_common_friends_count);
	    mAboutMeTextView= (TextView)findViewById(R.id.facebook_detail_about_me);
	    
		mFacebookFriendsCountTextView.setText(socialElement.mFacebookFriendsCount);
		mFacebookFriendsCommonCountTextView.setText(socialElement.mFacebookFriendsCommonCount);
		mAboutMeTextView.setText(mAboutMe);
		String url = socialElement.photoUrl;
		// The photo is only fetched for a non-empty URL; otherwise the view keeps its layout
		// default.
		if (url != null && !url.isEmpty()) {
			FacebookHeadImageFetcher.load(socialElement.photoUrl, ivPhoto);
		} 
	}

	private void onClickCallButton() {
		// The free call starts only when CallManager allows calling this user ID.
		if(CallManager.getInstance().canCallUser(socialElement.userID)) {
			CallStarter.startFreeCallAfterCheck(FacebookDetailActivity.this, socialElement.userID);	
		}
	}
	
	private void onClickPushToTalkButton() {
		// Starting push-to-talk closes this screen; without a login nothing starts and the screen
		// stays open.
		if(AppConnectionManager.getInstance().isLoggedIn()){
			WalkieTalkieManager.getInstance().startWalkieTalkie(socialElement.userID, false, FacebookDetailActivity.this);
			finish();
		}else{
			// The network-error dialog is shown on whichever activity is in front, and only while
			// the app is in the foreground.
			if(!DTApplication.getInstance().isAppInBackground() && DTApplication.getInstance().getCurrentActivity() != null){
				DialogUtil.ShowDialogForNetworkError(DTApplication.getInstance().getCurrentActivity());
			}
		}
	}
	
	/**
	 * A userID above 0 marks an app user and shows the call, message and talk buttons; 0 or below
	 * shows the invite and chat buttons instead, so only one button group gets click listeners.
	 */
	private void setListener() {
		if(socialElement.userID > 0){
			tvStatus.setVisibility(View.VISIBLE);
			tvElraniaIdText.setVisibility(View.VISIBLE);
			mElraniaBtnLayout.setVisibility(View.VISIBLE);
			mFacebookBtnLayout.setVisibility(View.GONE);
			
			tvTitle.setText(socialElement.displayName);
			String statusStr = ToolsForPresence.GetPresenceByUserId(socialElement.userID, false);
			// An empty status hides the line; a null or non-empty status leaves it visible.
			if(statusStr != null && statusStr.isEmpty()){
				tvStatus.setVisibility(View.GONE);
			}else{
				tvStatus.setVisibility(View.VISIBLE);
			}
			tvStatus.setText(statusStr);
			tvElraniaId.setText(String.valueOf(socialElement.publicUserId));
			
			mElraniaBtnCall.setOnClickListener(this);
			mElraniaBtnMsg.setOnClickListener(this);
			mElraniaBtnTalk.setOnClickListener(this);
		}else{
			tvStatus.setVisibility(View.GONE);
			tvElraniaIdText.setVisibility(View.GONE);
			mElraniaBtnLayout.setVisibility(View.GONE);
			mFacebookBtnLayout.setVisibility(View.VISIBLE);
			
			tvTitle.setText(R.string.info);
			tvElraniaId.setText("");
			
			mInviteUserName.setText(socialElement.displayName);
			mInviteLayout.setOnClickListener(this);
			mFacebookChatLayout.setOnClickListener(this);
		}
		
		tvUserName.setText(socialElement.displayName);
		mBackLayout.setOnClickListener(this);
		mRefreshLayout.setOnClickListener(this);
		mRecommendLayout.setOnClickListener(this);
		mFriendsLayout.setOnClickListener(this);
		mFullProfileLayout.setOnClickListener(this);
	}
	
	/**
	 * Closing the dialog also finishes the activity, since the contact it shows is no longer
	 * active.
	 */
	private void showDialogForUserDeactive(){
		CustomDialog dlg = DialogUtil.ShowDialogInInfoForUserDeactive(FacebookDetailActivity.this);
		// A null dialog means nothing was shown, so no listener is attached.
		if(dlg != null){
			dlg.getBuilder().getNeutralButton().setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					finish();
				}
			});
		}
	}
	
	/**
	 * obj must be a DTSocialContactElement or the cast throws; it is stored under TAG, the same
	 * key onCreate reads back.
	 */
	public static void start(Activity activity, Object obj) {
		Intent intent = new Intent(activity, FacebookDetailActivity.class);
		DTSocialContactElement friendinfo = (DTSocialContactElement)obj;
		intent.putExtra(TAG, friendinfo);
		activity.startActivity(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.contacts_facebook_detail_back){
			finish();
		}else if(id == R.id.contacts_facebook_detail_refresh){
			fleshsocialElement = new DTSocialContactElement();
		}else if(id == R.id.facebook_detail_btn_invite){
			fleshsocialElement = new DTSocialContactElement();
		}else if(id == R.id.contacts_facebook_detail_btn_chat){
			ChatMgr.getInstance().changeViewToChatForFacebook(String.valueOf(socialElement.socialID), socialElement.displayName , this);
			finish();
		}else if(id == R.id.contacts_facebook_detail_btn_recommend){
		
		}else if(id == R.id.contacts_facebook_detail_btn_full_profile){
			// The social ID, not the app user ID, identifies the profile to open.
			Intent facebookIntent = getOpenFacebookIntent(this, String.valueOf(socialElement.socialID));
			// Exceptions from starting the activity are swallowed, so the tap simply has no effect
			// when nothing can handle the intent.
			try {
				startActivity(facebookIntent);
			} catch (Exception e) {
				// do nothing.
			}
		}else if(id == R.id.contacts_info_elrania_btn_call){
			onClickCallButton();
		}else if(id == R.id.contacts_info_elrania_btn_msg){
			// Opens the app chat keyed by the app user ID, then closes this screen.
			ChatMgr.getInstance().changeViewToChat(String.valueOf(socialElement.userID), this);
			finish();
		}else if(id == R.id.contacts_info_elrania_btn_ptt){
			onClickPushToTalkButton();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_facebook_detail);
		GaTracker.getInstance().trackScreen(tag);
		
		adjustResize(this);
		// The same receiver is registered once per action; unregisterReceiver in onDestroy removes
		// both registrations.
		registerAppReceiver(new IntentFilter(BroadcastAction.FACEBOOK_DOWN_HEAD_PHOTO_OK));
		registerAppReceiver(new IntentFilter(BroadcastAction.CONTACT_INFO_USER_DEACTIVE));
		
		Intent i = getIntent();	
		// socialElement must be set before initUI and setListener, which both dereference it.
		socialElement = (DTSocialContactElement)i.getSerializableExtra(TAG);
		curUserId = socialElement.userID;
		mAboutMe = socialElement.aboutMe;
		// A missing about-me, including the literal string "null", falls back to the app
		// recommendation text.
		if (mAboutMe == null || "null".equals(mAboutMe) || "".equals(mAboutMe)) {
			mAboutMe = getString(R.string.recommend_app_content).toString();
		}
		
		initUI();
		setListener();
	}
	private void registerAppReceiver(IntentFilter filter) {
		// From API level 33 the flagged overload is used; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app or the system.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, filter);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(mBroadcastReceiver);
		TZLog.d(tag, String.format("onDestroy"));
	}
}
