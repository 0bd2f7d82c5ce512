/*
 * Hosts a two-page message composer: page 0 is the in-app tab and page 1 is the SMS tab, both
 * prebuilt views held by a ViewPager. Radio-button clicks only move the pager. The adapter, acting
 * as the page listener, then calls switchToElrania or switchToSms to update the header, hide the
 * keyboard and reset the other page. onCreate sends unauthenticated users to activation, rejects
 * unsupported shared content and opens the SMS page. onDestroy saves the selected page index and
 * releases the receiver, the EventBus registration and the SmsManager listener.
 */
package me.core.app.im.activity;

import app.telbezo.views.GetFreeNumberDialog;
import app.sms.SmsManager;
import app.stats.GaTracker;
import apptype.UrlConstants;
import org.greenrobot.eventbus.EventBus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.manager.AccountManager2;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTCountryCodeType;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.view.MessageComposeElraniaView;
import me.core.app.im.view.MessageComposeView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class MessageComposeActivity extends DTActivity implements View.OnClickListener{
	private RadioButton mElraniaTv;
	private RadioButton mSmsTv;
	private ViewPager mViewPager;
	private MessagePagerAdapter mInnerPageAdapter;
	private MessageComposeActivity activity;
	private MessageComposeView mElraniaTabLayout;
	private MessageComposeView mSmsTabLayout;
	private final static String tag = "MessageComposeActivity";
	private	Button cancelBtn;
	private View blueLine1;
	private View blueLine2;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it reacts only to
	 * ELRANIA_REFRESH_COMPLETE, and then it reloads the in-app page's data.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		 @Override
		public void onReceive(Context context, Intent intent) {
			 if(BroadcastAction.ELRANIA_REFRESH_COMPLETE.equals(intent.getAction())){
				 updateElraniaList();
			 }
		 }
	};
	
	/**
	 * Checks whether the user has a free phone number chance and shows the dialog if it was not shown yet.
	 */
	private void checkUserCanApplyFreePhone(){
		// A stored value of -1 means not yet queried, which only sends a query and shows no dialog
		// on this call; 1 means a chance exists; any other value is treated as queried with no
		// chance.
		int queryFree = SharedPreferencesUtil.getQueryFreeChance();
		if(queryFree == -1){
			//not query before, query first.
			TZLog.i(tag, "checkUserCanApplyFreePhone UN_QUREY_FREE_CHANCE");
			TpClient.getInstance().getFreeChance(AccountManager2.getInstance().getFlagCount(), AccountManager2.getInstance().getInviteCache());
		}else if(queryFree == 1){
			TZLog.i(tag, "checkUserCanApplyFreePhone HAS_FREE_CHANCE");
			//he has free chance, check if has been showed
			boolean isShowed = SharedPreferencesUtil.isShowedGetFreePhoneDialogForUs();
			if(isShowed == false){
				//not showed, show now. 
				TZLog.i(tag, "checkUserCanApplyFreePhone GetFreeChanceDialog Show");
				GetFreeNumberDialog showDialg = new GetFreeNumberDialog(this);
				showDialg.show();
				GaTracker.getInstance().sendEvent("private_phone", "get_free_phone_for_us_dialog_show", null, 0L);
			}
		}else{
			//queried, no free chance.
			TZLog.i(tag, "checkUserCanApplyFreePhone NO_FREE_CHANCE");
		}
	}

	/**
	 * These are static so the static nested adapter can drive the private tab switches on the
	 * activity it was given.
	 */
	public static void switchToInAppTab(MessageComposeActivity activity) {
		activity.switchToElrania();
	}
	
	public static void switchToSmsTab(MessageComposeActivity activity) {
		activity.switchToSms();
	}
	
	private void switchToElrania(){
		TZLog.d("MessageComposeActivity", "checkedRadioButtonId, inapp");
		// The keyboard is hidden before the header changes; the SMS page is then reset, so leaving
		// it always calls reset on it.
		ToolsForAll.hideSoftInputMethod(activity);
		blueLine1.setVisibility(View.VISIBLE);
		blueLine2.setVisibility(View.INVISIBLE);
		mElraniaTv.setChecked(true);
		mSmsTv.setChecked(false);
		mSmsTabLayout.reset();
	}
	
	private void switchToSms(){
		TZLog.d("MessageComposeActivity", "checkedRadioButtonId, phone book");
		ToolsForAll.hideSoftInputMethod(activity);
		blueLine1.setVisibility(View.INVISIBLE);
		blueLine2.setVisibility(View.VISIBLE);
		mSmsTv.setChecked(true);
		mElraniaTv.setChecked(false);
		mElraniaTabLayout.reset();
	}
	
	public void initUIForAll(){
		TZLog.d(tag, "initUIForAll ");
		// The null guard reuses an already inflated view. The view is inflated with no parent
		// because the pager adapter adds it to the pager later.
		if (mSmsTabLayout == null) {
			mSmsTabLayout = (MessageComposeView)LayoutInflater.from(this).inflate(R.layout.message_compose_sms_layout, null);	
		}
		mSmsTabLayout.setVisibility(View.VISIBLE);
	}
	
	public void initUIForCompose(){
		mElraniaTv = (RadioButton)findViewById(R.id.messages_compose_elrania_tv);
		mElraniaTv.setOnClickListener(this);
		mSmsTv = (RadioButton)findViewById(R.id.messages_compose_all_tv);
		mSmsTv.setOnClickListener(this);
		// This reads through the activity field, so onCreate must assign it before calling this
		// method.
		cancelBtn = (Button)activity.findViewById(R.id.messages_compose_cancel);
		cancelBtn.setOnClickListener(this);
	}
	
	public void initUIForElrania(){
		if (mElraniaTabLayout == null) {
			mElraniaTabLayout = (MessageComposeView)LayoutInflater.from(this).inflate(R.layout.message_compose_elrania_layout, null);
		}
		mElraniaTabLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// With RESULT_OK, either request code 7000 or 7001 closes the composer; any other
			// result or code leaves it open.
			if(requestCode == 7000){
				this.finish();
			} else if(requestCode == 7001){
				this.finish();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.messages_compose_cancel){
			this.finish();
		} else if(id == R.id.messages_compose_elrania_tv){
			// This only moves the pager; onPageSelected then applies the header state, so the tab
			// logic lives in one place.
			mViewPager.setCurrentItem(0, true);
		} else if(id == R.id.messages_compose_all_tv){
			mViewPager.setCurrentItem(1, true);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages_compose);
		GaTracker.getInstance().sendView("MessageComposeActivity");

		registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.ELRANIA_REFRESH_COMPLETE));

		String type = null;
		String action = null;
		Intent intent = this.getIntent();
		if(null != intent) {
			type = intent.getType();
			action = intent.getAction();
		}
		activity = this;
		// The field is assigned before initUIForCompose, which relies on it.
		blueLine1 = (View)activity.findViewById(R.id.blue_line_1);
		blueLine2 = (View)activity.findViewById(R.id.blue_line_2);
		initUIForCompose();
		initUIForElrania();
		initUIForAll();
		mViewPager = (ViewPager)findViewById(R.id.message_send_viewpager);
		List<View> pageList = new ArrayList<View>();
		// The add order fixes the page indices, with 0 for in-app and 1 for SMS; onClick,
		// onPageSelected and onDestroy all depend on this.
		pageList.add(mElraniaTabLayout);
		pageList.add(mSmsTabLayout);
		mInnerPageAdapter = new MessagePagerAdapter(pageList,MessageComposeActivity.this);
		mViewPager.setAdapter(mInnerPageAdapter);
		mViewPager.setOnPageChangeListener(mInnerPageAdapter);	
		mViewPager.setCurrentItem(0, false);
		
		EventBus.getDefault().register(this);
		
		// The pager and receivers are set up before this check, so an unauthenticated launch still
		// reaches onDestroy with them registered; it then finishes after starting the activation
		// screen.
		boolean authenticated = AccountManager2.getInstance().isAuthenticated();
		if (!authenticated) {
			startActivity(new Intent(this, UrlConstants.activationActivityClass));
			finish();
			return;
		}
		// only images and videos (at most 9 files) can be shared here
		if(type != null&&action!=null){
			if(!(type.startsWith("image/"))&&!(type.startsWith("video/"))){
				Toast.makeText(this, getString(R.string.sms_unsupport_share), Toast.LENGTH_LONG).show();
				finish();
				return ;
			}else{
				if(action.equals(Intent.ACTION_SEND_MULTIPLE)){
					ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
					if(list.size()>9){
						Toast.makeText(this, getString(R.string.sms_unsupport_more_files), Toast.LENGTH_LONG).show();
						finish();
						return ;
					}
				}
				
			}
		}
		
		// On the first entry for US_CA or UK, the entry is marked in memory and in preferences,
		// the SMS page opens, and the method returns early. That skips the jump extra, the
		// soft-input mode and the free-phone check.
		short countryId = DTSystemContext.getCountryCode();
        if(countryId == DTCountryCodeType.US_CA || countryId == DTCountryCodeType.UK) {
        	boolean isShowedDialog = AccountManager2.getInstance().hasEnteredMsgTab();
        	if(!isShowedDialog) {  	
        		AccountManager2.getInstance().setEnteredMsgTab(true);
        		
        		SharedPreferencesUtil.saveHasEnteredMsgTab();
        		mViewPager.setCurrentItem(1, false);
        		// The explicit call sets the header even if moving the pager fires no
        		// page-selected callback.
        		switchToSms();
        		return;
        		
        	} 
        }
        
    	// Every remaining path also lands on the SMS page, so the "switch_to_sms" extra below only
    	// reapplies the same state.
    	mViewPager.setCurrentItem(1, false);
    	switchToSms();
		if(intent != null){
			String jumpFlag = intent.getStringExtra("intent_switch_to_sms");
			if(jumpFlag != null){
				if(jumpFlag.equals("switch_to_sms")){
					mViewPager.setCurrentItem(1, false);
					switchToSms();					
				}
			}
		}
		// The keyboard stays hidden on entry, and the window resizes when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		checkUserCanApplyFreePhone();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
		
		// Index 0 is saved as 0 and any other index is saved as 1, both in the account manager and
		// in preferences, which records the last receiver tab.
		if(mViewPager.getCurrentItem() == 0){
			AccountManager2.getInstance().setLastMsgReceiverTab(0);
			SharedPreferencesUtil.saveLastMsgReceiverTab(0);
		}else{
			AccountManager2.getInstance().setLastMsgReceiverTab(1);
			SharedPreferencesUtil.saveLastMsgReceiverTab(1);
		}
		// This pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		
		SmsManager.getInstance().dismissIndicator();
		SmsManager.getInstance().setListener(null);
		
		if(mSmsTabLayout != null){
			mSmsTabLayout.onFinished();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resume is forwarded only while the SMS page is visible; initUIForAll sets it visible
		// when it is built.
		if(mSmsTabLayout != null && mSmsTabLayout.getVisibility() == View.VISIBLE){
			mSmsTabLayout.onResume();
		}
	}
	
	/**
	 * Being static, the adapter keeps an explicit activity reference, and the same object serves
	 * as both the adapter and the page-change listener.
	 */
	public static class MessagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{
		public List tabs;
		public MessageComposeActivity activity;

		public MessagePagerAdapter(List pageList,MessageComposeActivity activity) {
			tabs = pageList;
			this.activity = activity;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key object, so identity comparison is enough.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are not created here; the prebuilt view at that index is added to the
			// container and returned as its key.
			final View tabView = (View) tabs.get(position);
			((ViewPager)container).addView(tabView, 0);
			return tabView;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
		
		@Override
		public int getCount() {
			return tabs.size();
		}
		
		@Override
		public void onPageSelected(int position) {
			// Only positions 0 and 1 switch tabs; any other position is ignored.
			if(position == 0){
				switchToInAppTab(activity);
			}else if(position == 1){
				switchToSmsTab(activity);
			}	
		}
		
	}
	
	/**
	 * Called from the broadcast receiver; the null check covers a broadcast that arrives before
	 * the in-app page is inflated.
	 */
	public void updateElraniaList(){
		// The cast requires the inflated in-app layout root to be a MessageComposeElraniaView.
		if(mElraniaTabLayout != null){
			((MessageComposeElraniaView)mElraniaTabLayout).initElraniaData();
		}
	}
}
