/*
 * Shows an offer wall: a list of offers taken from SuperOfferwallMgr, plus survey rows, shown
 * through SuperOfferWallAdapter. onCreate wires the views, registers one broadcast receiver for
 * three actions, subscribes to EventBus, asks the manager to build or regenerate the list, starts
 * a refresh timer and creates survey objects. onDestroy unregisters the receiver, the tip listener
 * and EventBus, stops the timer and releases the survey objects. New lists arrive by the
 * REFRESH_SUPEROFFERWALL broadcast and go through showOfferList; survey callbacks post to
 * mHandler, which edits the adapter on the main thread. Tapping an offer records the balance and
 * the clicked-offer count, and onRestart compares them to decide whether to show
 * OfferCompletedDialog.
 */
package me.core.app.im.activity;

import app.dialog.CustomDialog;
import app.dialog.OfferCompletedDialog;
import app.dialog.OfferTipDialog;
import app.dialog.SuperOfferwallDialog;
import app.dialog2.DialogManager;
import app.dialog2.DialogShower;
import app.dialog3.DialogFactory;
import app.checkin.net.CouponManager;
import app.ad.util.AdUtils;
import app.floatwindow.FloatWindowManager;
import app.stats.GaTracker;
import app.survey.PeanutLabsSurvey;
import app.survey.TapResearchSurvey;

import apptype.UrlConstants;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.core.app.im.ad.AdManager;
import me.core.app.im.ad.NewOfferManager;
import me.core.app.im.ad.OfferListener;
import me.core.app.im.adapter.SuperOfferWallAdapter;
import me.core.app.im.adinterface.FlurryNativeAdFetchEvent;
import me.core.app.im.adinterface.NativeAd;
import me.core.app.im.event.GenerateSuperOfferwallEvent;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.secretary.OfferData;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.OfferTipManager;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.VPNChecker;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.datatype.OfferTip;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.app.im.util.Preconditions;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the tip listener registered with OfferTipManager and as the OfferListener whose hasOffer
 * callback adds a survey row.
 */
public class MoreOffersAndSurveysActivity extends DTActivity implements View.OnClickListener, OfferTipManager.SuperOfferWallTipListener, OfferListener {
	private static final String tag = "MoreOffersAndSurveysActivity";
	private Activity mActivity;
	private Resources mResources;

	private ListView mListView;
	private RelativeLayout mTitleBar;
	private LinearLayout backBtn;
	private LinearLayout helpBtn;
	private TextView mTitle;
	private ProgressBar mProgressBar;
	private LinearLayout noListText;
	private RelativeLayout mAdBonusLayout;
	private TextView mAdBonusTextView;

	private SuperOfferWallAdapter mAdapter;
	private DTTimer mTimer;
	private long startTime;
	/**
	 * Captured in the list item click just before SuperOfferwallDialog opens, and compared with
	 * newMyBalance in isChangedMyBalance.
	 */
	private float oldMyBalance;//开始计算的值
	private float newMyBalance;//结束计算的值
	/**
	 * The offer most recently opened through SuperOfferwallDialog; both isChangedMyBalance and
	 * isShowMissingCreditsDialog do nothing while it is null, and the no-change dialog clears it.
	 */
	private DTSuperOfferWallObject lastOfferObj = null;

	/**
	 * START is set in onStart and onRestart, ONPAUSE in onPause and DESTROY in onDestroy; tip and
	 * no-change dialogs appear only while it is START.
	 */
	private int activityStatus = START;
	public static final int START 		= 0;
	public static final int DESTROY 	= 1;
	public static final int ONPAUSE 	= 2;
	/**
	 * Window in milliseconds in which the last five title bar taps must fall.
	 */
	private static final int TIME_LIMIT = 2000;
	/**
	 * Back press offers the missing-credits dialog only if more than 30 000 ms have passed since
	 * startTime.
	 */
	private long durTime = 30 * 1000;
	public static final String LAUNCH_FROM						= "launch_from";
	public static final String LAUNCH_FROM_SECRETARY			= "launch_from_secretary";
	public static final String LAUNCH_FROM_NOTIFICATION		= "launch_from_notification";
	
	public static final String INTENT_EXTRA_OFFER_INFO		= "offer_info";
	public static final String INTENT_EXTRA_OFFER_NAME		= "offer_name";
	public static final String INTENT_EXTRA_OFFER_ITEM		= "offer_item";
	
	private SuperOfferwallDialog dialog;
	private boolean isShowingOfferTip;
	private boolean isShowOfferWallAfterDialog = false;
	/**
	 * Ensures the FlurryNativeAdFetchEvent handler rebuilds the list only for the first event.
	 */
	private boolean mNativeAdIsAdded = false;
	/**
	 * Counts immediate regenerations after empty list broadcasts; reset to 0 in onCreate and
	 * whenever a non-empty list arrives.
	 */
	private int mRetryTimes = 0;
	
	/**
	 * Size of the manager's clicked-offer list at the moment of the last offer tap, compared in
	 * onRestart.
	 */
	private int clickOfferMapSize;
	
	private static final int LEAST_CLICK_TIME_TO_ENABLE_SHOW_PROVIDER_ABBR = 5;
	
	/**
	 * Once true, the no-data view stays hidden and the loading spinner is not reshown, because
	 * survey rows can fill the list even when there are no offers.
	 */
	private boolean isHaveSurvey = false;
    
	private PeanutLabsSurvey mPeanutLabsSurvey;
	private TapResearchSurvey mTapResearchSurvey;
	private boolean isPollfishSurveyCompleted = false;
	private Dialog mDialog;
	
	//times of the latest title bar taps
	private long[] mHits = new long[5];
	
	/**
	 * One receiver handles balance updates, offer list refreshes and login success, and tells them
	 * apart by action.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastAction.GET_BALANCE_SUCCESS)) {
				TZLog.i(tag, "mBroadcastReceiver...GET_BALANCE_SUCCESS");
				// Balance work is posted to mHandler rather than run here.
				mHandler.sendEmptyMessage(REFRESH_MY_BALANCE);
			} else if (intent.getAction().equals(BroadcastAction.REFRESH_SUPEROFFERWALL)) {
				boolean isUpdatedClickedOffer = intent.getBooleanExtra(BroadcastAction.REFRESH_SUPEROFFERWALL_EXTRA_DATA_UPDATE_CLICKED, false);
				TZLog.i(tag, " is UpdatedClickedOffer = " + isUpdatedClickedOffer);
				// Only the clicked state of offers changed, so the existing adapter rows are
				// redrawn instead of rebuilding the list.
				if (isUpdatedClickedOffer) {
					refreshOfferList();
				} else {
					showOfferList();
				}
				
				TZLog.i(tag, "Retry times " + mRetryTimes + " offer size" + SuperOfferwallMgr.getInstance().getShownOfferList().size());
				
				// A non-empty list ends loading; resetting mRetryTimes gives a later empty result
				// three new retries.
				if (SuperOfferwallMgr.getInstance().getShownOfferList().size() != 0) {
					mProgressBar.setVisibility(View.GONE);
					noListText.setVisibility(View.GONE);
					mRetryTimes = 0;
					return;
				} 
				
				// Example: empty broadcasts with mRetryTimes 0, 1 and 2 each trigger a
				// regeneration; the fourth empty one, at 3, stops the spinner and shows the
				// no-data view unless a survey exists.
				if (mRetryTimes < 3) {
					SuperOfferwallMgr.getInstance().reGenerateAppWallAtOnce();
					mRetryTimes++;
				} else {
					mProgressBar.setVisibility(View.GONE);
					if(isHaveSurvey == false){
						noListText.setVisibility(View.VISIBLE);
					}
				}
			} else if (intent.getAction().equals(BroadcastAction.APP_LOGIN_SUCCESS)) {
				TZLog.i(tag, "SuperofferwallActivity login success refresh super offerwlal list");
				// Rebuilds the list after login; the result comes back through
				// REFRESH_SUPEROFFERWALL.
				SuperOfferwallMgr.getInstance().prepareSuperofferwallList();
			}
		}
	};
	
	/**
	 * Message codes for mHandler; survey callbacks post these so adapter changes run on the thread
	 * that created the handler.
	 */
	private final int REFRESH_MY_BALANCE = 5;
	private final int REFRESH_ADAPTER_BY_TAPRESEARCHSURVEY = 6;
	private final int REFRESH_ADAPTER_BY_POLLFISHSURVEY = 7;
	private final int REFRESH_HIDE_POLLFISH_ENTRY = 8;
	
	public Handler mHandler = new Handler() {
		@Override
		  public void handleMessage(Message msg) {
		    super.handleMessage(msg);
		    switch (msg.what) {
		    	case REFRESH_MY_BALANCE:
		    		newMyBalance = resetMyBalance();
		    		break;
		    	case REFRESH_ADAPTER_BY_TAPRESEARCHSURVEY:
		    		refreshAdapterBySurvey(REFRESH_ADAPTER_BY_TAPRESEARCHSURVEY, 0);
		    		break;
		    	case REFRESH_ADAPTER_BY_POLLFISHSURVEY:
		    		// arg1 carries the survey price set in offerInfo.
		    		int price = msg.arg1;
		    		refreshAdapterBySurvey(REFRESH_ADAPTER_BY_POLLFISHSURVEY, price);
		    		break;
		    	case REFRESH_HIDE_POLLFISH_ENTRY:
		    		hidePollfishEntry();
		    		break;
		    	default:
		    		break;
		    }
		  }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first so tips can reach this screen; removed again in onDestroy.
		OfferTipManager.getInstance().setSuperOfferWallTipListener(this);
		TZLog.i(tag, "SuperofferwallActivity onCreate");
		
		setContentView(R.layout.activity_superofferwall);
		GaTracker.getInstance().onScreenName("MoreOffersAndSurveysActivity");
		mActivity = this;
		mResources = getResources();
		initView();
		setListener();

		// Reference time for the 30-second check in isShowMissingCreditsDialog.
		startTime = System.currentTimeMillis();

		registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.GET_BALANCE_SUCCESS));
		registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.REFRESH_SUPEROFFERWALL));
		registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.APP_LOGIN_SUCCESS));
		
		// setListener has already run showOfferList, which shows the no-data view on an empty
		// list; this switches it back to a loading state. isHaveSurvey is still false here because
		// createSurvey runs later in onCreate.
		if (SuperOfferwallMgr.getInstance().getShownOfferList().size() == 0) {
			if(isHaveSurvey == false){
				mProgressBar.setVisibility(View.VISIBLE);
			}
			noListText.setVisibility(View.GONE);
		}


		// With a short refresh interval and no local-country VPN the wall is regenerated at once;
		// otherwise the normal prepare path is used.
		if (SuperOfferwallMgr.getInstance().isRefreshIntervalShort() && !VPNChecker.getInsance().isLocalCountryVPNConnected()) {
			TZLog.i(tag, "No aarki or no sponsorpay offer list refresh at once");
			SuperOfferwallMgr.getInstance().reGenerateAppWallAtOnce();
		} else {
			SuperOfferwallMgr.getInstance().prepareSuperofferwallList();
		}
		
		// Periodic refresh until stopTimer runs in onDestroy.
		startRefreshTimer();
		// Type 0 lets showOfferList show the type-1 tip; showSuperOfferWallTipAfter switches it to
		// 1 after a tip is shown.
		OfferTipManager.getInstance().setOfferWallType(0);
		DTSuperOfferWallObject offerItem = SuperOfferwallMgr.getInstance().getBannerOffer(3);
		if (offerItem != null) {
			AdManager.getInstance().showInHouseOffer(this, offerItem, 3);
		}
		
		mRetryTimes = 0;
		// Must be paired with the unregister in onDestroy; the @Subscribe methods below receive
		// events on the main thread.
		org.greenrobot.eventbus.EventBus.getDefault().register(this);
		
		TZLog.i("Performance", "Enter super offerwall UI");
		
		VPNChecker.getInsance().showOpenVPN(this, VPNChecker.VPNPosition.VPN_OFFERWALL);
		AdManager.getInstance().preLoadAdmob(this, 13);
		
		createSurvey();
		
		// On back, the missing-credits check runs before finish so its dialog can still be queued.
		this.registerBackPressedCallback(true, new Runnable() {
			
			@Override
			public void run() {
				isShowMissingCreditsDialog();
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		OfferTipManager.getInstance().removeSuperOfferWallTipListener(this);
		// Marks the screen as gone so pending tip and no-change dialogs are skipped.
		activityStatus = DESTROY;
		unregisterReceiver(mBroadcastReceiver);
		stopTimer();
		
		// When DTActivity.getActivityAccount() returns 0, the main activity is started; any
		// failure to start it is ignored.
		if(DTActivity.getActivityAccount() == 0) {
			try {
				startActivity(new Intent(this, UrlConstants.MainActivity));
			} catch (Exception e) {
			}
		}
		
		// Clears the fetch listener on the shared native ad held by AdManager.
		if(AdManager.getInstance().getNativeAd() != null){
			AdManager.getInstance().getNativeAd().setNativeAdFetchListener(null);
		}
		
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
		
		destroySurvey();
		unbindDrawables(findViewById(R.id.layout_sponsorpay_offerwall));
	}

	@Override
	public void onStart() {
		super.onStart();
		TZLog.i(tag, "SuperofferwallActivity onStart");
		activityStatus = START;
		// Re-evaluated on every start, so the bonus banner follows coupon changes made while away.
		checkAdBonusCoupon();
		if(mAdapter != null) {
			mAdapter.onRefresh();
		}
	}

	@Override
	public void onRestart() {
		TZLog.i(tag, "SuperofferwallActivity onRestart");
		super.onRestart();

		activityStatus = START;    

		//获取点击的Offer集合的信息
		int size = SuperOfferwallMgr.getInstance().getClickedOfferList().size();

		TZLog.i(tag, "onRestart...size=" + size + "; clickOfferMapSize=" + clickOfferMapSize);

		// Example: 4 offers were clicked when the user tapped, and 5 are now, so the balance is
		// checked. With no tap in this session clickOfferMapSize is 0, so any clicked offer
		// triggers the check, but it only logs while lastOfferObj is null.
		if(size > clickOfferMapSize) {
			isChangedMyBalance();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		activityStatus = ONPAUSE;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * The coupon value is read as a fraction: "0.2" shows "20%". A value that fails to parse shows
	 * "0%" with the layout still visible, and a null value leaves the layout's visibility
	 * unchanged.
	 */
	private void checkAdBonusCoupon() {
		DTCouponType bonusCoupon = CouponManager.getInstance().getAdBonusCoupon();
		if (bonusCoupon != null) {
			String bonusRateString = (String) CouponManager.parseCouponBean(bonusCoupon);
			if (bonusRateString != null) {
				float bonusRate = 0;
				try {
					bonusRate = Float.parseFloat(bonusRateString);
				} catch (NumberFormatException e) {
					TZLog.e(tag, e.toString());
				}
				
				mAdBonusTextView.setText(getString(R.string.superofferwall_today_special, (int)(bonusRate * 100) + "%"));
				mAdBonusLayout.setVisibility(View.VISIBLE);
			}
		} else {
			mAdBonusLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Survey types 1, 2 and 3 are checked independently. Type 1 sets isHaveSurvey at once; type 2
	 * creates its object, but isHaveSurvey is set only when hasOffer posts a row; type 3 only
	 * logs. ref is read right after creation, so ref.get() returns this activity.
	 */
	private void createSurvey(){
		WeakReference<Activity> ref = new WeakReference<Activity>(this);
		if (AppConfig.getInstance().isSurveysAdEnabled(1)) {
			TZLog.i(tag, "isSurveysAdEnabled AD_TYPE_PEANUTLAB");
			isHaveSurvey = true;
			if(mPeanutLabsSurvey == null){
				mPeanutLabsSurvey = new PeanutLabsSurvey();
			}
		}

		if (AppConfig.getInstance().isSurveysAdEnabled(2)) {
			TZLog.i(tag, "isSurveysAdEnabled AD_TYPE_TAPRESEARCH");
			
			if(mTapResearchSurvey == null && ref.get() != null){
				mTapResearchSurvey = new TapResearchSurvey((DTActivity) ref.get());
			}

		}

		if (AppConfig.getInstance().isSurveysAdEnabled(3)) {
			TZLog.i(tag, "isSurveysAdEnabled AD_TYPE_POLLFISH");
		}
	}
	
	/**
	 * The TapResearchSurvey object is released before the reference is dropped; the
	 * PeanutLabsSurvey one is only dropped.
	 */
	private void destroySurvey(){
		if(mPeanutLabsSurvey != null){
			mPeanutLabsSurvey = null;
		}
		
		if(mTapResearchSurvey != null){
			mTapResearchSurvey.release();
			mTapResearchSurvey = null;
		}
	}
	
	private void handleIntent(){
		TZLog.d(tag, "handleIntent");
		
		Intent intent = getIntent();
		try {
			String content = intent.getStringExtra(INTENT_EXTRA_OFFER_INFO);
			String offerName = intent.getStringExtra(INTENT_EXTRA_OFFER_NAME);
			DTSuperOfferWallObject newOfferItem = (DTSuperOfferWallObject)intent.getSerializableExtra(INTENT_EXTRA_OFFER_ITEM);
			String launchFrom = intent.getStringExtra(LAUNCH_FROM);
			TZLog.d(tag, "handleIntent content:" + content);
			TZLog.d(tag, "handleIntent newOfferItem:" + newOfferItem);
			TZLog.d(tag, "handleIntent offerName:" + offerName);
			TZLog.d(tag, "handleIntent luanchFrom:" + launchFrom);
			

			
			if(content != null) {
				TZLog.d(tag, "handleIntent content = " + content);
				OfferData offerData = UtilSecretary.getNewOfferInfoByWebMessage(content);
				Preconditions.checkNotNull("offerData should not be null", offerData);
				if (offerData != null) {
					TZLog.d(tag, " offerName = " + offerData.getOfferName() + " adType = " + offerData.getAdType());
					DTSuperOfferWallObject item = SuperOfferwallMgr.getInstance().getOfferItemByNameAndAdType(offerData.getOfferName(), offerData.getAdType());
					if (item != null) {
						SuperOfferwallMgr.getInstance().handleUserClickedOffer(this, item);
					}
				}
			}
			
			if (offerName != null){
				GaTracker.getInstance().sendEvent("more_offer", "new_offer_push_user_clicked", offerName, 0L);
				FloatWindowManager.getInstance().removeViewWithIdentifier("FloatWindowBigViewNewOffer");
				DTSuperOfferWallObject offerItem = SuperOfferwallMgr.getInstance().getOfferItemByNameAndAdType(offerName, 0);
				
				if (offerItem != null) {
					SuperOfferwallMgr.getInstance().handleUserClickedOffer(this, offerItem);
				}
			}
			
			//if the user has clicked the big view, remove the window
			FloatWindowManager.getInstance().removeViewWithIdentifier("FloatWindowBigViewNewOffer");
			//remove the big view cache
			NewOfferManager.getInstance().setCachedHandlingOffer(null);
			
			if(newOfferItem != null){
				TZLog.d(tag, "handleIntent newOfferItem != null, offer name:" + newOfferItem.getName());

				if (LAUNCH_FROM_NOTIFICATION.equals(launchFrom)){
					GaTracker.getInstance().sendEvent("new_offer_push", "new_offer_push_click_notification", offerName, 0L);
				}
				
				GaTracker.getInstance().sendEvent("new_offer_push", "new_offer_push_lunch_offer", newOfferItem.getName(), 0L);
				SuperOfferwallMgr.getInstance().handleUserClickedOffer(this, newOfferItem);
			}else{
				if (LAUNCH_FROM_SECRETARY.equals(launchFrom) || LAUNCH_FROM_NOTIFICATION.equals(launchFrom)) {
					CustomDialog.createOneButtonDialog(this, mResources.getString(R.string.offer_unavailable_title), 
							mResources.getString(R.string.offer_unavailable_info), null, mResources.getString(R.string.ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			}
		}catch(Throwable t) {
			
		}
	}

	public void initView() {
		mListView = (ListView) findViewById(R.id.offer_wall_list);
		mTitleBar = (RelativeLayout) findViewById(R.id.offerwall_title_bar);
		backBtn   = (LinearLayout) findViewById(R.id.offer_wall_back);
		helpBtn   = (LinearLayout) findViewById(R.id.offer_wall_help);
		mProgressBar = (ProgressBar) findViewById(R.id.offer_wall_progressBar);
		noListText = (LinearLayout) findViewById(R.id.offer_wall_no_data);
		mAdBonusLayout = (RelativeLayout) findViewById(R.id.offer_wall_special_layout);
		mAdBonusTextView = (TextView) findViewById(R.id.offer_wall_special_text);
		mTitle = (TextView) findViewById(R.id.offer_wall_title);
		mTitle.setText(R.string.credit_more_offers_and_surveys);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored without a network connection.
				if (!ToolsForConnect.CheckHasNetwork(MoreOffersAndSurveysActivity.this)) {
					return;
				}
				GaTracker.getInstance().sendEvent("more_offer", "click_offer", null, 0L);
				DTSuperOfferWallObject offer = (DTSuperOfferWallObject)parent.getAdapter().getItem(position);
				if(offer == null){
					return;
				}
				
				// Ignores taps while a SuperOfferwallDialog is still showing.
				if(dialog != null && dialog.isShowing()){
					return;
				}
				
				// Types 4 and 5 open a survey directly and type 6 does nothing; none of them
				// records balance or click state.
				if(offer.getOffertype() == 4){
					if(mPeanutLabsSurvey != null){
						mPeanutLabsSurvey.openSurvey();
						GaTracker.getInstance().sendRoutedEvent("survey", "survey_type_peanutlab_click", null, 0L);
					}
					return;
				}
				
				if(offer.getOffertype() == 5){
					if(mTapResearchSurvey != null){
						mTapResearchSurvey.openSurvey();
						GaTracker.getInstance().sendRoutedEvent("survey", "survey_type_tapresearch_click", null, 0L);
					}
					return;
				}
				
				if(offer.getOffertype() == 6){
					return;
				}

				// If OfferTipManager shows a tip for this offer, the tip replaces the dialog.
				boolean resultShow = OfferTipManager.getInstance().showOfferTipByType(MoreOffersAndSurveysActivity.this, 3, offer);
				if (resultShow) {
					return;
				}

				if(offer.getOffertype() == 3) {
					return;
				}
				// Balance, offer and clicked-list size are recorded before the dialog opens, so
				// onRestart can tell whether completing the offer changed the balance.
				oldMyBalance = resetMyBalance();
				lastOfferObj = (DTSuperOfferWallObject)mAdapter.getItem(position);
				clickOfferMapSize = SuperOfferwallMgr.getInstance().getClickedOfferList().size();
				dialog = new SuperOfferwallDialog(MoreOffersAndSurveysActivity.this, R.style.dialog, (DTSuperOfferWallObject)parent.getAdapter().getItem(position));
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}

	/**
	 * Uses the views found by initView, so it must run after it; it also performs the first
	 * showOfferList.
	 */
	public void setListener() {	
		backBtn.setOnClickListener(this);
		helpBtn.setOnClickListener(this);
		AdManager.getInstance().resetFlurryNativeAD(this);
		mTitleBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//five taps on the title bar within TIME_LIMIT show the offer providers
				System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
				
				mHits[mHits.length-1] = SystemClock.uptimeMillis();
				// Example: taps at 1000, 1300, 1600, 1900 and 2200 ms leave mHits[0] at 1000, and
				// 2200 - 1000 = 1200 < 2000, so provider types are shown. Until five taps are
				// recorded mHits[0] is 0, so the difference is the whole uptime. Nothing here
				// turns the provider display off again.
				if (SystemClock.uptimeMillis() - mHits[0] < TIME_LIMIT) {
					if (mAdapter != null) {
						mAdapter.setShowProviderType(true);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		
		showOfferList();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.offer_wall_back) {
			dispatchBackPressed();
		} else if (id == R.id.offer_wall_help) {
			Intent intent = new Intent(MoreOffersAndSurveysActivity.this, FeedbackMissingCreditsOfferListActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Shown only while activityStatus is START, so a check made while paused or destroyed only
	 * logs.
	 */
	public void showMyBalanceNoChangedDialog() {
		if(activityStatus == START) {
			new OfferCompletedDialog(this, lastOfferObj).show();
		} else {
			TZLog.i(tag, "showMyBalanceNoChangedDialog...activityStatus != START");
		}
	}

	/**
	 * The dialog is queued with DialogManager and shown on whatever parent activity it passes in;
	 * it is skipped if the app is in the background by then, and the second button opens
	 * FeedbackMissingCreditsOfferListActivity.
	 */
	public void showMissingCreditsDialog() {
		DialogShower showerCoupon = new DialogShower() {

			@Override
			public void showDialog(Activity parentActivity) {
				if (DTApplication.getInstance().isAppInBackground()) {
					return;
				}

				if (parentActivity != null) {
					CustomDialog.createTwoButtonDialog(parentActivity, 
							parentActivity.getResources().getString(R.string.more_get_credits_sponsorpay_dialog_title), 
							parentActivity.getResources().getString(R.string.more_get_credits_sponsorpay_dialog_text), null,
							parentActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					}, parentActivity.getResources().getString(R.string.more_get_credits_sponsorpay_dialog_btn), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							GaTracker.getInstance().sendEvent("sponsorpay_offers", "sponsorpay_support", null, 0L);
							Intent intent = new Intent(MoreOffersAndSurveysActivity.this, FeedbackMissingCreditsOfferListActivity.class);
							MoreOffersAndSurveysActivity.this.startActivity(intent);
						}
					});
				}
			}
		};
		DialogManager.getInstance().enqueue(showerCoupon);
	}
	
	/**
	 * Reads the raw value from DtAppInfo.getFontScale() and returns it converted by
	 * ToolsForCallRate.GetCreditFloatForCallRate.
	 */
	public float resetMyBalance() {
		float myBalance = DtAppInfo.getInstance().getFontScale();
		TZLog.d(tag, "setMyBalanceText...myBalance=" + myBalance);
		
		ToolsForCallRate.GetCreditStrForCallRate(myBalance);
		
		return ToolsForCallRate.GetCreditFloatForCallRate(myBalance);
	}

	/**
	 * Equal values mean no credit arrived. Example: old 10.5, new 10.5 shows OfferCompletedDialog
	 * once and clears lastOfferObj so later restarts do not show it again; new 11.5 only logs and
	 * keeps lastOfferObj.
	 */
	public void isChangedMyBalance() {
		newMyBalance = resetMyBalance();
		TZLog.d(tag, "isChangedMyBalance...newMyBalance=" + newMyBalance);
		TZLog.d(tag, "isChangedMyBalance...oldMyBalance=" + oldMyBalance);
		if(oldMyBalance == newMyBalance) {
			if (lastOfferObj != null) {
				showMyBalanceNoChangedDialog();
				lastOfferObj = null;
			} else {
				TZLog.i(tag, "isChangedMyBalance...lastOfferObj == null");
			}
		} else {
			TZLog.i(tag, "isChangedMyBalance...oldMyBalance=" + oldMyBalance + "; newMyBalance=" + newMyBalance);
		}
	}

	/**
	 * Needs three conditions: an offer opened through the dialog, more than durTime since
	 * onCreate, and a positive clicked time on that offer.
	 */
	public void isShowMissingCreditsDialog() {
		if (lastOfferObj != null) {
			boolean bTime = System.currentTimeMillis() - startTime > durTime ? true : false;
			TZLog.d(tag, "isShowMissingCreditsDialog...bTime = " + bTime + "; clickedTime=" + lastOfferObj.getClickedTime());

			if(bTime && lastOfferObj.getClickedTime() > 0) {
				showMissingCreditsDialog();
			}
		}
	}

	private void startRefreshTimer() {
		// The interval is in seconds; for example 600 becomes 600 000 ms.
		int time = SuperOfferwallMgr.getInstance().getRefreshIntervalSeconds() * 1000;
		mTimer = new DTTimer(time, true, new DTTimer.TimerListener() {
			@Override
			public void onTimer(final DTTimer timer) {
				TZLog.i(tag, "onTimer refresh superofferwall");
				SuperOfferwallMgr.getInstance().prepareSuperofferwallList();
			}
		});
		mTimer.start();
	}
	
	private void stopTimer(){
		// Nulling the timer makes a second call do nothing.
		if (mTimer != null) {
			mTimer.stop();
			mTimer = null;
		}
	}

	private void refreshOfferList() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();	
		}
	}

	/**
	 * The manager's list is copied into a new ArrayList before it goes to the adapter; a null
	 * manager list leaves the copy null and takes the empty branch.
	 */
	public void showOfferList() {
		ArrayList<DTSuperOfferWallObject> offerList = SuperOfferwallMgr.getInstance().getShownOfferList();
		ArrayList<DTSuperOfferWallObject> offerListWithAd = null;
		if (offerList != null) {
			offerListWithAd = new ArrayList<DTSuperOfferWallObject>(offerList);
		}
		
		//如果黑名单。则不显示Flurry优客惠
		if(!AdUtils.hasAdCategoryConfig()){
			addFlurryNativeToOfferList(offerListWithAd);
		}else{
			TZLog.d(tag, "flurry native is in black list, do not show");
			GaTracker.getInstance().sendWatchVideo("black_user", "more_offer_in_black", "", 0L);
		}
		
		if (offerListWithAd != null && offerListWithAd.size() > 0) {
			TZLog.i(tag, "showOfferList size = " + offerListWithAd.size());
			noListText.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

			if (mAdapter == null) {
				TZLog.d(tag, "showOfferList...adapter == null");				
				mAdapter = new SuperOfferWallAdapter(this, mListView, offerListWithAd);
				mListView.setAdapter(mAdapter);				
			} else {
				// The existing adapter is kept, given the new list and set on the ListView again.
				mAdapter.updateOffers(offerListWithAd);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			
			// The type-1 tip is offered only while the wall type is still 0.
			if (OfferTipManager.getInstance().getOfferWallType() == 0) {
				OfferTipManager.getInstance().showOfferTipByType(MoreOffersAndSurveysActivity.this, 1, null);
			}
		} else {
			mProgressBar.setVisibility(View.GONE);
			// With a survey present the list stays visible and the empty offer result only hides
			// the spinner.
			if(isHaveSurvey == false){
				TZLog.d(tag, "offerList == null || offerList.size() == 0...");
				noListText.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void showSuperOfferWallTipAfter(OfferTip offerTip, DTSuperOfferWallObject clickOfferObj) {
		TZLog.d(tag, "showSuperOfferWallTipAfter");
		// Tips are skipped unless the screen is started and the tip is marked for this wall; after
		// one is shown, the wall type 1 stops showOfferList from offering the type-1 tip again.
		if (activityStatus == START) {
			if (offerTip.isShowInSuperOfferwall) {
				offerTipDialog = new OfferTipDialog(this, R.style.dialog, offerTip, clickOfferObj);
				offerTipDialog.showOfferTip();
				OfferTipManager.getInstance().setOfferWallType(1);
			} else {
				TZLog.i(tag, "not show in super offer wall");
			}
		}
	}


	private OfferTipDialog offerTipDialog = null;

	private void addFlurryNativeToOfferList(ArrayList<DTSuperOfferWallObject> list) {
	}

	/**
	 * Any native ad event ends the loading state.
	 */
	@org.greenrobot.eventbus.Subscribe(threadMode=ThreadMode.MAIN)
	public void handleNativeAd(NativeAd ad) {
		TZLog.d(tag, "onEventMainThread refresh native ad");
		mProgressBar.setVisibility(View.GONE);
		noListText.setVisibility(View.GONE);
	}
	
	@org.greenrobot.eventbus.Subscribe(threadMode=ThreadMode.MAIN)
	public void handleFlurryNativeAdFetchEvent(FlurryNativeAdFetchEvent event) {
		TZLog.i(tag, "Native AD info is fetched mNativeAdIsAdded = " + mNativeAdIsAdded);
		if (!mNativeAdIsAdded) {
			showOfferList();
			mNativeAdIsAdded = true;
		}
	}
	
	@org.greenrobot.eventbus.Subscribe(threadMode=ThreadMode.MAIN)
	public void handleGenerateSuperOfferwallEvent(GenerateSuperOfferwallEvent event) {
		if (mAdapter != null) {
			mAdapter.updateOffers(SuperOfferwallMgr.getInstance().getShownOfferList());
			mAdapter.notifyDataSetChanged();
		}
		if(isHaveSurvey == false){
			mProgressBar.setVisibility(View.VISIBLE);	
		}
		noListText.setVisibility(View.GONE);		
	}

	/**
	 * Logs and returns when parentActivity is null.
	 */
	public static void startActivity(Activity parentActivity){
		if (parentActivity == null) {
			TZLog.e(tag, "start superOfferWallActivity parent activity is null");
			return;
		}
		TZLog.i(tag, "start super offerwall activity parrent activity name = " + parentActivity.getClass().getSimpleName());
		Intent intent = new Intent(parentActivity, MoreOffersAndSurveysActivity.class);
		parentActivity.startActivity(intent);
	}

	/**
	 * Posts the price as arg1 so the adapter change happens inside mHandler.
	 */
	public void offerInfo(boolean isHaveOffer, int surveyPrice) {
		TZLog.i(tag, "PollfishSurveys has offer surveyPrice is " + surveyPrice);
		Message message = new Message();
		message.arg1 = surveyPrice;
		message.what = REFRESH_ADAPTER_BY_POLLFISHSURVEY;
		mHandler.sendMessage(message);
	}

	@Override
	public void hasOffer(int numberOfSurveys) {
		TZLog.i(tag, "TapResearch has offer");
		mHandler.sendEmptyMessage(REFRESH_ADAPTER_BY_TAPRESEARCHSURVEY);
	}
	
	/**
	 * Creates an empty adapter if none exists, so survey rows can appear before any offers.
	 * Setting isHaveSurvey keeps later empty offer results from hiding the list.
	 */
	private void refreshAdapterBySurvey(int surveyType, int price){
		if (mAdapter == null){
			ArrayList<DTSuperOfferWallObject> offerListWithAd = new ArrayList<DTSuperOfferWallObject>();
			mAdapter = new SuperOfferWallAdapter(this, mListView, offerListWithAd);
			mListView.setAdapter(mAdapter);				
		}
		
		if(surveyType == REFRESH_ADAPTER_BY_TAPRESEARCHSURVEY){
			mAdapter.addTapOffer();
		}else{
			mAdapter.addPollfishOffer(price);
		}
		
		isHaveSurvey = true;
		
		mListView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		noListText.setVisibility(View.GONE);
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Removes the adapter's survey rows; with no adapter it only logs.
	 */
	private void hidePollfishEntry(){
		if(mAdapter != null){
			mAdapter.removeSurveyItems();
		}
		TZLog.i(tag, "hidePollfishEntry");
	}
	
	/**
	 * Set by pollfishOpen and cleared by pollfishClose; not-eligible alerts are shown only while
	 * it is true.
	 */
	private boolean isPollfishSurveyOpen = false;
	
	public void pollfishComplete(){
		isPollfishSurveyCompleted = true;
		// Posts the hide message so the rows are removed inside mHandler.
		mHandler.sendEmptyMessage(REFRESH_HIDE_POLLFISH_ENTRY);
	}

	public void pollfishClose(){
		isPollfishSurveyOpen = false;
	}
	
	public void pollfishOpen(){
		isPollfishSurveyOpen = true;
	}
	
	/**
	 * Returns unless the survey is open and no not-eligible dialog is showing; a dismissed or
	 * never-created mDialog allows a new one.
	 */
	public void pollfishUserNotEligible(){
		if(isPollfishSurveyOpen == false){
			return;
		}
		
		boolean show = false;
		
		if(mDialog != null){
			if(mDialog.isShowing() == false){
				show = true;
			}
		}else{
			show = true;
		}
		
		if(show == false){
			return;
		}
		
		TZLog.i(tag, "showPollfishNotEligibleAlert");
		mDialog = DialogFactory.showPollfishNotEligibleDialog(this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing clears mDialog so a later call can show the alert again, marks the
				// survey completed and posts the removal of its rows.
				mDialog.dismiss();
				mDialog = null;
				
				isPollfishSurveyCompleted = true;
				mHandler.sendEmptyMessage(REFRESH_HIDE_POLLFISH_ENTRY);
			}
		});
	}
}
