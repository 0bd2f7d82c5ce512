/*
 * Runs a small multi-page flow for renewing a private phone number kept on a free two-week term,
 * built around the PrivatePhoneItemOfMine passed in the launching intent; without that extra the
 * activity finishes. Each page (display, conditions, earn) is added with Tools.AddPageView and
 * recorded in mRenewLayoutsMap, and mCurrentLayout tracks the page in use. The back key and the
 * in-page back controls walk back through that map, and when one page is left the activity closes.
 * At start a virtual product list request is also sent. Its reply comes through handleEvent as
 * event 1296 and is handed to mHandler, which refreshes the purchase text only while the earn page
 * is current.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import apptype.UrlConstants;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.EventListener;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.TimeUtil;
import me.core.app.im.util.Tools;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import app.stats.GaTracker;

public class RenewFreeTwoWeaksPhoneActivity extends DTActivity implements View.OnClickListener, EventListener{
	/**
	 * Screen name reported to GaTracker when the activity is created.
	 */
	private final static String screenTag="RenewFreeTwoWeaksPhoneActivity";
	/**
	 * Phone being renewed, read from the intent in onCreate; every page after that reads from it,
	 * so it must be non-null before any init method runs.
	 */
	private PrivatePhoneItemOfMine item = null;
	private Activity mActivity;
	/********renew private phone rules****** start */
	private Map<Integer, LinearLayout> mRenewLayoutsMap;
	/**
	 * Page in use; each init method sets it to the page it just added, and backView replaces it
	 * with the layout returned by Tools.MoveMap.
	 */
	private LinearLayout mCurrentLayout;
	private TextView mDisplayExpire;
	private TextView mDisplayNumber;
	private TextView mDisplayAvoidLost;
	private TextView mDisplayWhy;
	private Button mDisplayContinue;
	private LinearLayout mDisplayBackLayout;
	
	private LinearLayout mConditionsDone;
	private TextView mConditionsCheap;
	private TextView mConditionsVip;
	private TextView mConditionsQuality;
	
	private LinearLayout mEarnBackLayout;
	private LinearLayout mEarnAdLayout;
	private TextView mEarnAdTip;
	private TextView mEarnWhatCredit;
	private TextView mEarnPurchase;
	/********renew private phone rules****** end */
	private final int REFRESH_PRODUCT_RESPONSE=1;
	/**
	 * Last product list reply with error code 0; only handleEvent assigns it.
	 */
	private DTGetVirtualProductListResponse mProductListInfo=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renew_free_two_weaks_private_phone);
		GaTracker.getInstance().trackScreen(screenTag);
		mActivity=this;
		// The map is cleared even when it already exists, so each creation starts with no recorded
		// pages before the display page is added.
		if(mRenewLayoutsMap==null){
			mRenewLayoutsMap=new HashMap<Integer, LinearLayout>();
		}
		mRenewLayoutsMap.clear();
		//get item
		Intent intent = getIntent();
		if(intent != null) {
			item = (PrivatePhoneItemOfMine)intent.getSerializableExtra("PrivatePhoneItemOfMine");
			if(item == null) {
				finish();
			} else {
				// The listener is registered before the request is sent so that the reply event
				// 1296 is not missed.
				UiEventDispatcher.getInstance().registerListener(1296,this);
				requestElraniaProductList();
				initRenewDisplay();
				setDisplayListeners();
			}
		} else {
			finish();
		}
		
		// back key steps back through the renew pages before closing
		this.registerBackPressedCallback(true, new Runnable() {
			@Override
			public void run() {
				backView();
			}
		});
    }
	

	private void setConditionListeners() {
		mConditionsDone.setOnClickListener(this);
	}
	
	private void initRenewConditions() {
		Tools.AddPageView(this, R.id.renew_condition, R.layout.renew_free_two_weaks_private_phone_conditions);
		mCurrentLayout=(LinearLayout)findViewById(R.id.renew_condition);
		Tools.PutMap(mRenewLayoutsMap, mCurrentLayout);
		mConditionsDone=(LinearLayout)findViewById(R.id.renew_conditions_done);
		mConditionsCheap=(TextView)findViewById(R.id.renew_condition_cheap);
		mConditionsVip=(TextView)findViewById(R.id.renew_condition_vip);
		mConditionsQuality=(TextView)findViewById(R.id.renew_condition_quality);
		mConditionsCheap.setText(Html.fromHtml(mActivity.getString(R.string.renew_free_two_weak_phone_why_cheap)));
		mConditionsVip.setText(Html.fromHtml(mActivity.getString(R.string.renew_free_two_weak_phone_why_vip)));
		mConditionsQuality.setText(Html.fromHtml(mActivity.getString(R.string.renew_free_two_weak_phone_why_quality)));
	}
	
	private void initRenewDisplay(){
		Tools.AddPageView(this, R.id.renew_display, R.layout.renew_free_two_weaks_private_phone_display);
		// This assignment makes the display page the first entry recorded in the map, which
		// backView counts on to decide when to finish.
		mCurrentLayout=(LinearLayout)findViewById(R.id.renew_display);
		Tools.PutMap(mRenewLayoutsMap, mCurrentLayout);
		mDisplayBackLayout=(LinearLayout)findViewById(R.id.renew_display_back);
		mDisplayExpire=(TextView)findViewById(R.id.renew_display_expires_days);
		mDisplayNumber=(TextView)findViewById(R.id.renew_display_phone_number);
		mDisplayAvoidLost=(TextView)findViewById(R.id.renew_display_avoid_lost);
		mDisplayWhy=(TextView)findViewById(R.id.renew_display_why);
		mDisplayContinue=(Button)findViewById(R.id.renew_display_continue);
		int days=PrivatePhoneNumberManager.getInstance().getDaysUntilSpecialExpire(item);
		String expiredays=getString(R.string.private_phone_buy_in_two_week_text1);
		// The day count is wrapped in a red font tag and followed by the unit text from
		// TimeUtil.getDay, then placed in the string's format slot; for days = 5 the slot gets
		// "<font color="#ff0000">5</font>" plus that unit, and Html.fromHtml shows the 5 in red.
		expiredays=String.format(expiredays, String.format("<font color=\"#ff0000\">%d</font>", days)+TimeUtil.getDay(days));
		mDisplayExpire.setText(Html.fromHtml(expiredays));
		mDisplayNumber.setText(DtUtil.getFormatedPrivatePhoneNumber(item.getPhoneNumber()));
		mDisplayAvoidLost.setText(Html.fromHtml(mActivity.getString(R.string.new_free_num_trial_condition, ""+days)));
		// Replaces the paint flags with underline only so that the text reads as a link;
		// anti-aliasing is turned back on afterwards.
		mDisplayWhy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mDisplayWhy.getPaint().setAntiAlias(true);
	}
	
	private void setDisplayListeners() {
		mDisplayBackLayout.setOnClickListener(this);
		mDisplayContinue.setOnClickListener(this);
		mDisplayWhy.setOnClickListener(this);
	}
	
	private void initRenewEarn() {
		Tools.AddPageView(this, R.id.renew_earn, R.layout.renew_free_two_weaks_private_phone_earn);
		mCurrentLayout=(LinearLayout)findViewById(R.id.renew_earn);
		Tools.PutMap(mRenewLayoutsMap, mCurrentLayout);
		mEarnBackLayout=(LinearLayout)findViewById(R.id.renew_earn_back);
		mEarnAdLayout=(LinearLayout)findViewById(R.id.renew_earn_earn_ad_layout);
		mEarnAdTip=(TextView)findViewById(R.id.renew_earn_ad_tip);
		mEarnWhatCredit=(TextView)findViewById(R.id.renew_earn_what_credit);
		mEarnPurchase=(TextView)findViewById(R.id.renew_earn_purchase);
		String tip=getString(R.string.renew_free_two_weak_phone_earn_note,PrivatePhoneNumberManager.maxPhoneCount);
		mEarnAdTip.setText(Html.fromHtml(tip));
		tip=getString(R.string.what_is_credit);
		// Builds "(" + underlined blue link text + ")", for example "(<u><font
		// color="#0000ff">text</font></u>)", which Html.fromHtml then renders.
		tip=String.format("%s%s%s", "(",String.format("<u><font color=\"#0000ff\">%s</font></u>", tip),")");
		mEarnWhatCredit.setText(Html.fromHtml(tip));
		mEarnPurchase.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mEarnPurchase.getPaint().setAntiAlias(true);
		setPurchase();
	}
	
	private void setEarnListeners(){
		mEarnBackLayout.setOnClickListener(this);
		mEarnAdLayout.setOnClickListener(this);
		mEarnPurchase.setOnClickListener(this);
		mEarnWhatCredit.setOnClickListener(this);
	}

	/**
	 * Fills the purchase button's format slot with the fixed value 200; it runs when the earn page
	 * is built and again from mHandler.
	 */
	private void setPurchase(){
		String purchcase = getString(R.string.private_phone_buy_free_btn_text);
		purchcase = String.format(purchcase, "" + 200);
		// The null check covers a product reply that arrives before the earn page has ever been
		// created.
		if(mEarnPurchase!=null){
			mEarnPurchase.setText(Html.fromHtml(purchcase));
		}
	}
	
	private void backView() {
		// With more than one recorded page, Tools.MoveMap gives back the page that becomes
		// current; with one or none the activity finishes.
		if(mRenewLayoutsMap.size()>1){
			mCurrentLayout=Tools.MoveMap(mRenewLayoutsMap, mCurrentLayout, this);
			rebindListeners();
		}else{
			finish();
		}
	}

	/**
	 * After a page change, attaches click handlers again for whichever page is now current; a null
	 * layout or an unknown id leaves the handlers as they are.
	 */
	private void rebindListeners(){
		if(mCurrentLayout==null){
			return;
		}
		int id=mCurrentLayout.getId();
		if(id==R.id.renew_display){
			setDisplayListeners();
		}else if(id==R.id.renew_earn){
			setEarnListeners();
		}else if(id==R.id.renew_condition){
			setConditionListeners();
		}
	}
	
	private void requestElraniaProductList(){
		// The request is sent only when the connectivity check passes; otherwise no reply arrives
		// and the purchase text keeps its initial value.
		if(ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()){
			TpClient.getInstance().getVirtualProductList(1);
    	}
	}

	@Override
	public void handleEvent(int event, Object data) {
		if(event == 1296){
			dismissWaitingDialog();
			DTGetVirtualProductListResponse listResponse=(DTGetVirtualProductListResponse)data;
			// A null or failed reply is dropped, leaving any earlier mProductListInfo in place,
			// though the waiting dialog is still dismissed.
			if(listResponse==null||listResponse.getErrCode()!=0){
				return;
			}
			mProductListInfo=listResponse;
			// The UI update goes through mHandler, which was created on the activity's thread,
			// rather than changing views inside this callback.
			mHandler.sendEmptyMessage(REFRESH_PRODUCT_RESPONSE);
		}
	}

	@Override
	public void handleRefreshUI(int event, Object data) {
		
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids not listed here do nothing.
		int id=v.getId();
		if(id==R.id.renew_display_back){
			finish();
		}else if(id==R.id.renew_display_continue){
			initRenewEarn();
			setEarnListeners();
		}else if(id==R.id.renew_display_why){
			initRenewConditions();
			setConditionListeners();
		}else if(id==R.id.renew_conditions_done || id==R.id.renew_earn_back ){
			backView();
		}else if(id==R.id.renew_earn_purchase){
			gotoPurchaseCreditsView();
		}else if(id==R.id.renew_earn_earn_ad_layout){
			// China users go to the get-credits screen; all others take the offer wall path.
			if(AccountManager2.getInstance().isChinaUser()){
				gotoGetCreditsView();
			}else{
				gotoSuperofferwallView();
			}
		}else if(id==R.id.renew_earn_what_credit){
			// Opens the credit FAQ in WebViewActivity, passing the title resource, the URL and the
			// need_place_host flag as extras.
			Bundle b = new Bundle();
			b.putInt("Title", R.string.faq);
			b.putString("URL", UrlConstants.CREDIT_FAQ_URL);
			b.putBoolean("need_place_host", true);
			Intent intent=new Intent(mActivity,WebViewActivity.class);
			intent.putExtras(b);
			mActivity.startActivity(intent);
		}
	}

	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==REFRESH_PRODUCT_RESPONSE){
				// The refresh applies only while the earn page is current, since mEarnPurchase
				// belongs to that page.
				if(mCurrentLayout!=null && mCurrentLayout.getId()==R.id.renew_earn){
					setPurchase();
				}
			}
		}
	};
	
	public void gotoGetCreditsView() {
		Intent intent = new Intent(mActivity, GetCreditsActivity.class);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Opens PurchaseActivity from the earn page's purchase link; this activity stays open
	 * underneath it.
	 */
	public void gotoPurchaseCreditsView() {
		Intent intent = new Intent(mActivity, PurchaseActivity.class);
		mActivity.startActivity(intent);
	}
	
	public void gotoSuperofferwallView() {
		
	}	
}
