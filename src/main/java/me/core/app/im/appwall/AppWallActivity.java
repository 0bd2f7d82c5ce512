/*
 * Shows the offers held by the AppWall singleton in a list, with a progress bar and a no-data
 * panel. Offer changes arrive through three broadcasts and several EventBus events, and each one
 * ends in showOfferList, a retry request or an adapter redraw. onCreate wires the views, the
 * receiver, a five-minute refresh timer and an optional one-shot interstitial timer, and onDestroy
 * tears them down in turn. A tapped offer goes, by provider type and region, to an interstitial,
 * to AppWall's click handler or to a detail dialog. The LAUNCH_FROM extra sets the title, the
 * header tip and a static flag.
 */
package me.core.app.im.appwall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.adlibrary.ad.scheme.watchvideo.InterstitialStrategyManager;

import java.util.ArrayList;

import app.ad.util.AdUtils;
import app.lottery2.LotteryConfig2;
import app.stats.AdTypeNames;
import app.stats.GaTracker;
import apptype.UrlConstants;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdManager;
import me.core.app.im.appwall.entity.AdmobInterstitialLoadEvent;
import me.core.app.im.appwall.entity.AdmobInterstitialRefreshEvent;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.DTCheckBLADTypesCmd;
import me.core.app.im.event.GenerateSuperOfferwallEvent;
import me.core.app.im.event.OfferAppInstalledEvent;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.lottery.models.Lottery;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.OfferTipManager;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTOfferEventReportUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppWallActivity extends DTActivity implements View.OnClickListener {
	public static final String TAG = "AppWallActivity";
	public static final String LAUNCH_FROM_CLAIM_PRIZE = "launch_from_claim_prize";
	/**
	 * Static, so it is shared by every instance and readable from other classes; handleIntent
	 * rewrites it on each create or new intent, true only for the claim-prize source.
	 */
	public static boolean IS_LAUNCH_FROM_CLAIM_PRIZE = false;
	public static final String LAUNCH_FROM_AFFTER_PURCHASE = "launch_from_affter_purchase";
	public static final String LAUNCH_FROM_FREE_TICKET = "launch_from_free_ticket";

	private AppWallAdapter mAdapter;
	public static final String LAUNCH_FROM = "launch_from";
	private ListView lvAppWall;
	private ProgressBar pbAppWall;
	private LinearLayout llBlack;
	private LinearLayout llNoListText;
	private RelativeLayout rlTitle;
	private DTTimer mTimer;
	private DTTimer mAppWallTimer;
	/**
	 * Counts requests made in a row after empty results; reset to 0 in onCreate and whenever
	 * offers arrive.
	 */
	private int mRetryTimes = 0;
	private OfferDetailDialog mStartDialog;
	private String mLaunchFrom;
	/**
	 * One-shot guard: only the first interstitial load event can rebuild the list, even if that
	 * first load failed.
	 */
	private boolean isRefreshed = false;

	/**
	 * Completion type codes for showAdmobInterstitial4; only APP_WALL_COMPLETE_TYPE_OPEN is passed
	 * in this class.
	 */
	public static final int APP_WALL_COMPLETE_TYPE_CLICK_TWO_APP = 1;
	public static final int APP_WALL_COMPLETE_TYPE_INSTALL = 2;
	public static final int APP_WALL_COMPLETE_TYPE_OPEN = 3;
	public static final int APP_WALL_OPEN_ON_SEVENTH_NDAY = 4;
	public static final int APP_WALL_OPEN_ON_THIRTIETH_NDAY = 5;
	public static final int APP_WALL_CLICK_FORWARD_ADMOB = 6;
	public static final int LOTTERY_COMPLETE_WATCH_VIDEO_AD = 7;
	public static final int LOTTERY_COMPLETE_SOCIAL_SHARE = 8;

	/**
	 * Registered three times in onCreate, one filter per action; the single unregisterReceiver in
	 * onDestroy removes all of its filters.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastAction.APP_LOGIN_SUCCESS)) {
				TZLog.i(TAG,
						"login success refresh appwall offerwlal list");
				AppWall.getInstance().prepareOfferWall2();
			} else if (intent.getAction().equals("me.core.app.im.app_installed_refresh_superoffer_wall")) {
				TZLog.i(TAG,
						"refresh local super offer wall on recieve");
				String packageName = intent.getStringExtra("packageName");
				String appName = DTOfferEventReportUtil.getAppNameByPackageName(packageName);
				ArrayList<DTSuperOfferWallObject> appWallList = AppWall.getInstance().getSuperOffers();
				if (appWallList != null && appWallList.size() > 0 && mAdapter != null) {
					for(DTSuperOfferWallObject offerwall : appWallList) {
						if(TextUtils.equals(packageName, offerwall.getPackageName())
								|| SuperOfferwallUtils.areOfferNamesMatching(appName, offerwall.getName())) {
							// Removes by the index looked up in appWallList; the return right
							// after stops the for-each from going on over a list that has just
							// changed size.
							AppWall.getInstance().getSuperOffers().remove(appWallList.indexOf(offerwall));
							mAdapter.setOffers(AppWall.getInstance().getSuperOffers());
							return;
						}
					}
				}
			} else if (intent.getAction().equals(BroadcastAction.REFRESH_SUPEROFFERWALL)) {
				boolean isUpdatedClickedOffer = intent.getBooleanExtra(BroadcastAction.REFRESH_SUPEROFFERWALL_EXTRA_DATA_UPDATE_CLICKED, false);
				TZLog.i(TAG, " is UpdatedClickedOffer = " + isUpdatedClickedOffer);
				if(isUpdatedClickedOffer) {
					refreshOfferList();
				} else {
					showOfferList(false);
				}

				TZLog.i(TAG, "Retry times " + mRetryTimes
						+ " offer size" + AppWall.getInstance().getSuperOffers().size());
				// Three empty results in a row send requests with mRetryTimes at 0, 1 and 2; the
				// fourth empty result hides the spinner and shows the no-data panel.
				if (AppWall.getInstance().getSuperOffers().size() == 0) {
					if (mRetryTimes < 3) {
						AppWall.getInstance().requestOffersFromAllProviders();
						mRetryTimes++;
					} else {
						pbAppWall.setVisibility(View.GONE);
						llNoListText.setVisibility(View.VISIBLE);
					}
				} else {
					pbAppWall.setVisibility(View.GONE);
					llNoListText.setVisibility(View.GONE);
					mRetryTimes = 0;
				}

			}
		}
	};

	/**
	 * The enabled flag picks between redrawing the adapter's current rows and rebuilding from a
	 * fresh copy of AppWall's offers; the view null checks keep the visibility changes from
	 * failing if the views are not set.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleAppWallOfferReadyEvent(AppWallFlags appWallReadyEvent) {
		TZLog.i(TAG, "onEventMainThread offerwall ready event");

		boolean isUpdatedClickedOffer = appWallReadyEvent.enabled;
		TZLog.i(TAG, " is UpdatedClickedOffer = " + isUpdatedClickedOffer);
		if(isUpdatedClickedOffer) {
			refreshOfferList();
		} else {
			showOfferList(false);
		}

		TZLog.i(TAG, "Retry times " + mRetryTimes
				+ " offer size" + AppWall.getInstance().getSuperOffers().size());
		if (AppWall.getInstance().getSuperOffers().size() == 0) {
			if (mRetryTimes < 3) {
				AppWall.getInstance().requestOffersFromAllProviders();
				mRetryTimes++;
			} else {
				if (pbAppWall != null && llNoListText != null) {
					pbAppWall.setVisibility(View.GONE);
					llNoListText.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (pbAppWall != null && llNoListText != null) {
				pbAppWall.setVisibility(View.GONE);
				llNoListText.setVisibility(View.GONE);
			}
			mRetryTimes = 0;
		}
	}

	/**
	 * Redraws the existing rows without reloading the offer list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleAppWallRefreshEvent(AppWallPlaceholder appWallRefreshEvent) {
		TZLog.d(TAG, "Appwall refresh");

		if (mAdapter != null) mAdapter.notifyDataSetChanged();
	}

	/**
	 * Pushes AppWall's current offers into the adapter, if one exists, and switches the screen to
	 * the spinner.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleGenerateSuperOfferwallEvent(GenerateSuperOfferwallEvent appWallRefreshEvent) {
		if (mAdapter != null) {
			mAdapter.setOffers(AppWall.getInstance().getSuperOffers());
			mAdapter.notifyDataSetChanged();
		}
		if (pbAppWall != null) {
			pbAppWall.setVisibility(View.VISIBLE);
		}
		if (llNoListText != null) {
			llNoListText.setVisibility(View.GONE);
		}
	}

	/**
	 * A failed first load still sets isRefreshed, so a later successful load never rebuilds the
	 * list here.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleAdmobInterstitialLoadEvent(AdmobInterstitialLoadEvent admobInterstitialLoadEvent) {
		TZLog.i(TAG, "isRefreshed=" + isRefreshed);
		if(!isRefreshed) {
			isRefreshed = true;
			if(admobInterstitialLoadEvent.isSuccess()) {
				TZLog.i(TAG, "admobInterstitialLoadEvent load success");
				showOfferList(false);
			}
		}
	}

	/**
	 * Rebuilds with isFromRefresh true, so the first offer of provider type 22 is left out of the
	 * shown copy.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleAdmobInterstitialRefreshEvent(AdmobInterstitialRefreshEvent admobInterstitialLoadEvent) {
		TZLog.i(TAG, "handleAdmobInterstitialLoadEvent load success");
		showOfferList(true);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleOfferAppInstalledEvent(OfferAppInstalledEvent offerAppInstalledEvent) {
		TZLog.i(TAG, "to refresh app wall list");
	}

	/**
	 * setIntent must come before handleIntent, which reads getIntent(); only the launch source and
	 * static flag change, while the title and header set in onCreate stay as they are.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		TZLog.i(TAG, "AppWallActivity onNewIntent");
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent();
	}

	@Override
	public void onRestart() {
		TZLog.i(TAG, "AppWallActivity onRestart");
		super.onRestart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TZLog.i(TAG, "AppWallActivity onCreate");
		setContentView(R.layout.activity_appwall);
		GaTracker.getInstance().onScreenName(TAG);

		// handleIntent runs before initView because the title, the header tip and the analytics
		// event all read mLaunchFrom.
		handleIntent();
		initView();
		// setListener calls showOfferList, which needs the views found in initView.
		setListener();
		registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.APP_LOGIN_SUCCESS));
		registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.REFRESH_SUPEROFFERWALL));
		registerReceiver(mBroadcastReceiver,
				new IntentFilter("me.core.app.im.app_installed_refresh_superoffer_wall"));
		// With no offers, setListener's showOfferList has just shown the no-data panel; this
		// switches the screen back to the spinner while data is fetched.
		if(AppWall.getInstance().getSuperOffers().size() == 0) {
			pbAppWall.setVisibility(View.VISIBLE);
			llNoListText.setVisibility(View.GONE);
		}
		// With cached offer data AppWall only rebuilds the wall; otherwise every provider is asked
		// again.
		if(AppWall.getInstance().hasOfferData()) {
			AppWall.getInstance().prepareOfferWall2();
		} else {
			TZLog.i(TAG, " Some providers has no offer");
			AppWall.getInstance().requestOffersFromAllProviders();
		}
		startRefreshTimer();
		mRetryTimes = 0;
		EventBus.getDefault().register(this);
		AppWallStateManager.getInstance().reset();
		TZLog.i(TAG, "Enter app wall UI");
		// Preloads an interstitial only when none is cached yet.
		if (!AdManager.getInstance().isAdmobInterstitialCacheReady(this)) {
			TZLog.i(TAG, "preLoadAdmob");
			AdManager.getInstance().preLoadAdmob(AppWallActivity.this, 26);
		} else {
			TZLog.i(TAG, "do not preLoadAdmob");
		}
		SharedPreferencesUtil.setCanCollectAppsInfo(true);
		createAppWallTimer();
	}

	/**
	 * Arms a one-shot timer only when config does not set it to FALSE and no offers exist; its
	 * delay comes from showInterstitialInAppWallTime. Any running timer is stopped first so two
	 * never run at once.
	 */
	private void createAppWallTimer() {
		if (AdConfig.getInstance().getConfigData().appWallTimerEnable != BOOL.FALSE
				&& AppWall.getInstance().getSuperOffers().size() <= 0) {
			stopAppWallTimer();
			mAppWallTimer = new DTTimer(
					AdConfig.getInstance().getConfigData().showInterstitialInAppWallTime, true,
					new DTTimer.TimerListener() {
						@Override
						public void onTimer(DTTimer timer) {
							TZLog.i(TAG, "app wall ad opt time out = " + AdConfig.getInstance().getConfigData().showInterstitialInAppWallTime);
							// The adapter is normally built by showOfferList once offers exist; if
							// the list never showed, it is built here so maybeShowInterstitial has
							// a target.
							if (null == mAdapter) {
								initAppWall();
							}
							mAdapter.maybeShowInterstitial(2);
							stopAppWallTimer();
						}
					});
			mAppWallTimer.start();
		} else {
			TZLog.i(TAG, "app wall ad opt timer has cache return");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Must run before mAdapter is used; showOfferList and the app-wall timer call it when the
	 * adapter is still null.
	 */
	private void initAppWall() {
		InterstitialStrategyManager.getInstance().init(this,
				26);
		mAdapter = new AppWallAdapter(this, lvAppWall);
		lvAppWall.setAdapter(mAdapter);
	}

	/**
	 * A missing extra gives null, which sets the flag to false.
	 */
	private void handleIntent() {
		TZLog.d(TAG, "handleIntent");
		Intent intent = getIntent();
		mLaunchFrom = intent.getStringExtra(LAUNCH_FROM);
		if (LAUNCH_FROM_CLAIM_PRIZE.equals(mLaunchFrom)) {
			IS_LAUNCH_FROM_CLAIM_PRIZE = true;
		} else {
			IS_LAUNCH_FROM_CLAIM_PRIZE = false;
		}
	}

	/**
	 * When this was the last open activity, the main screen is started again; any exception from
	 * startActivity is swallowed so teardown goes on.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		stopTimer();

		// No other activity left open: bring the main screen back.
		if (DTActivity.getActivityAccount() == 0) {
			try {
				startActivity(new Intent(AppWallActivity.this, UrlConstants.MainActivity));
			} catch (Exception e) {
			}
		}
		EventBus.getDefault().unregister(this);
		AppWallStateManager.getInstance().reset();
		stopAppWallTimer();
	}

	/**
	 * Delay is 300 × 1000 = 300 000 ms, five minutes; on each tick AppWall rebuilds its offers,
	 * which leads back here through the ready events and broadcasts.
	 */
	private void startRefreshTimer() {
		mTimer = new DTTimer(300 * 1000, true, new DTTimer.TimerListener() {

			@Override
			public void onTimer(DTTimer timer) {
				TZLog.i(TAG, "onTimer refresh superofferwall");
				AppWall.getInstance().prepareOfferWall2();
			}
		});
		mTimer.start();
	}

	/**
	 * Nulling after stop makes repeat calls no-ops.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.stop();
			mTimer = null;
		}
	}

	private void stopAppWallTimer() {
		if (mAppWallTimer != null) {
			mAppWallTimer.stop();
			mAppWallTimer = null;
		}
	}

	/**
	 * The analytics event falls back to "launch_from_waiting_draw" when no source was given; the
	 * title is chosen by launch source first and by risk region only for other sources.
	 */
	public void initView() {
		lvAppWall = (ListView) findViewById(R.id.lv_app_wall);
		llBlack = (LinearLayout) findViewById(R.id.ll_app_wall_back);
		pbAppWall = (ProgressBar) findViewById(R.id.pb_app_wall);
		llNoListText = (LinearLayout) findViewById(R.id.ll_app_wall_no_data);
		rlTitle = (RelativeLayout) findViewById(R.id.rl_title);

		rlTitle.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_app_wall_title);
		String laucnchFrom = "launch_from_waiting_draw";
		if (!TextUtils.isEmpty(mLaunchFrom)) {
			laucnchFrom = mLaunchFrom;
		}
		GaTracker.getInstance().sendRoutedEvent("appwall", laucnchFrom, null, 0L);
		if (LAUNCH_FROM_AFFTER_PURCHASE.equals(mLaunchFrom)) {
			title.setText(getResources().getString(
					R.string.lottery_app_wall_after_purchase_title));
		} else if (LAUNCH_FROM_CLAIM_PRIZE.equals(mLaunchFrom)) {
			title.setText(getResources().getString(
					R.string.lottery_app_wall_claim_prize_title));
		} else {
			if(AdConfig.getInstance().isAppWallInRiskRegion()) {
				title.setText(getResources().getString(
						R.string.lottery_app_wall_normal_title_risk_region));
			} else {
				title.setText(getResources().getString(
						R.string.lottery_app_wall_normal_title));
			}

		}
		// Adds the header before the adapter is first set in showOfferList; older ListView
		// versions accept header views only before setAdapter.
		showTips();
	}

	/**
	 * mHints keeps the times of the last five taps: shift left, append now. Taps at 0, 400, 800,
	 * 1200 and 1600 ms give 1600 − 0 ≤ 2000, so the sponsor label turns on. The array starts as
	 * zeros, so fewer than five taps never pass, since uptime is far beyond 2000 ms.
	 */
	public void onTitleClick() {
		System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
		mHints[mHints.length - 1] = SystemClock.uptimeMillis();
		if (SystemClock.uptimeMillis() - mHints[0] <= 2000) {
			if (mAdapter != null) {
				mAdapter.enableSponsorLabel();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	long[] mHints = new long[5];


	/**
	 * The tip shows the ticket count of the latest lottery only if it is the current one; a count
	 * of 3 shows "3", while an id mismatch or a count of 0 shows "1". Other launch sources get no
	 * header.
	 */
	private void showTips() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.activity_appwall_header, null,
				false);
		TextView specialTextView = (TextView) view
				.findViewById(R.id.tv_app_wall_special_text);
		if (LAUNCH_FROM_AFFTER_PURCHASE.equals(mLaunchFrom) || LAUNCH_FROM_FREE_TICKET.equals(mLaunchFrom)) {
			Lottery lottery = LotteryConfig2.getInstance().getLatestLottery();
			int ticket = lottery != null && lottery.getLotteryId() == LotteryConfig2.getInstance().getCurrentLotteryId()
					? lottery.getTotalCount() : 0;
			String ticketText = ticket > 0 ? ticket + "" : "1";
			specialTextView.setText(getString(R.string.lottery_app_wall_after_purchase_tips, ticketText));
			lvAppWall.addHeaderView(view);
		} else if (LAUNCH_FROM_CLAIM_PRIZE.equals(mLaunchFrom)) {
			specialTextView.setText(getResources().getString(
					R.string.lottery_app_wall_claim_prize_tips));
			lvAppWall.addHeaderView(view);
		}
	}


	/**
	 * Also builds the first list view through showOfferList.
	 */
	public void setListener() {
		llBlack.setOnClickListener(this);
		AdManager.getInstance().resetFlurryNativeAD(this);
		showOfferList(false);

	}

	/**
	 * Works on a copy, so removeFnOffer never changes AppWall's list. An empty or null list shows
	 * only the no-data panel, and the click listener is set again on each non-empty call.
	 */
	public void showOfferList(boolean isFromRefresh) {
		ArrayList<DTSuperOfferWallObject> offerList = AppWall.getInstance().getSuperOffers();
		if (offerList != null) {
			offerList = new ArrayList<DTSuperOfferWallObject>(offerList);
		}
		if (offerList == null || offerList.size() == 0) {
			TZLog.d(TAG, "offerList == null || offerList.size() == 0...");
			llNoListText.setVisibility(View.VISIBLE);
			lvAppWall.setVisibility(View.GONE);
			pbAppWall.setVisibility(View.GONE);
		} else {
			if(isFromRefresh) {
				removeFnOffer(offerList);
			}
			TZLog.i(TAG, "showOfferList size = " + offerList.size());
			llNoListText.setVisibility(View.GONE);
			lvAppWall.setVisibility(View.VISIBLE);

			if (null == mAdapter) {
				TZLog.d(TAG, "showOfferList...adapter == null");
				initAppWall();
				mAdapter.setOffers(offerList);
			} else {
				mAdapter.setOffers(offerList);
			}
			lvAppWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (!ToolsForConnect.CheckHasNetwork(AppWallActivity.this)) {
						return;
					}
					// Through a header view the list's adapter is wrapped, so a header row yields
					// null here, and the null check skips it.
					DTSuperOfferWallObject offerObject = (DTSuperOfferWallObject) parent.getAdapter().getItem(position);
					if(offerObject==null || offerObject.getAdProviderType() == 39) {
						return;
					}
					if (offerObject.getAdProviderType() == 22) {
						TZLog.i(TAG, "Interstitial onItemClick fn return ");
						return;
					}
					if (offerObject.getAdProviderType() == 112) {
						TZLog.i(TAG, "Interstitial onItemClick mopub return ");
						return;
					}

					String adProviderType = AdTypeNames.nativeAdTypeName(offerObject.getAdProviderType());
					String indexStr = "";
					// Positions count the header row when one is present; 0–9 are reported as is
					// and anything from 10 up as "other".
					if(position < 10) {
						indexStr = "" + position;
					} else {
						indexStr = "other";
					}
					GaTracker.getInstance().sendRoutedEvent("appwall", "appwall_item_click_" + adProviderType, indexStr, 0L);
					// In the risk region a blacklist check command is sent and the click goes
					// straight to AppWall, with no interstitial or dialog.
					if (AdConfig.getInstance().isAppWallInRiskRegion()) {
						DTCheckBLADTypesCmd bladCommand = new DTCheckBLADTypesCmd();
						TpClient.getInstance().checkBLADTypes(bladCommand);

						AppWall.getInstance().handleAppWallClickedApp(AppWallActivity.this, (DTSuperOfferWallObject) parent.getAdapter().getItem(position));
						GaTracker.getInstance().sendRoutedEvent("appwall", "appwall_risk_region_" + adProviderType, null, 0L);
					} else {
						int adProviderCode = offerObject.getAdProviderType();
						TZLog.i(TAG, "adProviderType  = "
								+ AppWallAdapter.getAdProviderCode(adProviderCode));
						// Native placements go to an interstitial only when no ad category config
						// exists and one is already cached; otherwise useAdmobAd decides between
						// an interstitial and the detail dialog.
						if (AppWall.isNativePlacement(adProviderCode)
								&& !AdUtils.hasAdCategoryConfig()
								&& AdManager.getInstance()
								.isAdmobInterstitialCacheReady(AppWallActivity.this)) {
							AppWallAdapter.showAdmobInterstitial4(offerObject, AppWallActivity.this,
									APP_WALL_COMPLETE_TYPE_OPEN);
							GaTracker.getInstance().sendRoutedEvent("appwall", "appwall_sdk_miss_" + adProviderType, null, 0L);
						} else {
							if (AppWallAdapter.useAdmobAd(offerObject,AppWallActivity.this)) {
								AppWallAdapter.showAdmobInterstitial4(offerObject, AppWallActivity.this,
										APP_WALL_COMPLETE_TYPE_OPEN);
							} else {
								showDialog(offerObject);
							}
						}
					}
				}
			});
			if(OfferTipManager.getInstance().getOfferWallType() == 0) {
				OfferTipManager.getInstance().showOfferTipByType(this, 1, null);
			}
		}

	}

	/**
	 * Only the first entry of type 22 is removed; the break stops the loop before the shifted
	 * indexes and the stale size can matter.
	 */
	private void removeFnOffer(ArrayList<DTSuperOfferWallObject> offerList) {
		int size = offerList.size();
		for (int i = 0; i < size; i++) {
			int type = offerList.get(i).getAdProviderType();
			if(type == 22) {
				TZLog.i(TAG, "showOfferList remove fn  index = "
							+ i);
				offerList.remove(i);
				break;
			}
		}
		return;
	}

	private void refreshOfferList() {
		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_app_wall_back) {
			finish();
		} else if (id == R.id.rl_title) {
			onTitleClick();
		}
	}

	/**
	 * Starts the screen with no launch source, so handleIntent reads null.
	 */
	public static void startActivity(Activity parentActivity) {
		if (parentActivity == null) {
			TZLog.e(TAG, "start AppWallActivity parent activity is null");
			return;
		}
		TZLog.i(
				TAG,
				"start app wall activity parrent activity name = "
						+ parentActivity.getClass().getSimpleName());
		Intent intent = new Intent(parentActivity, AppWallActivity.class);
		parentActivity.startActivity(intent);
	}

	/**
	 * An empty source falls back to the plain launcher, so no empty extra is ever stored.
	 */
	public static void startActivity(Activity parentActivity, String launchFrom) {
		if (parentActivity == null) {
			TZLog.e(TAG, "start AppWallActivity parent activity is null");
			return;
		}
		if (TextUtils.isEmpty(launchFrom)) {
			startActivity(parentActivity);
		} else {
			TZLog.i(
					TAG,
					"start app wall activity parent activity = "
							+ parentActivity.getClass().getSimpleName()
							+ "\nLaunchFrom");
			Intent intent = new Intent(parentActivity, AppWallActivity.class);
			intent.putExtra(LAUNCH_FROM, launchFrom);
			parentActivity.startActivity(intent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		TZLog.i(TAG, "AppWallActivity onStart");
	}

	/**
	 * Only one dialog at a time; if the type-3 offer tip shows, no dialog opens.
	 */
	private void showDialog(DTSuperOfferWallObject offer) {
		if(mStartDialog == null || !mStartDialog.isShowing()){
			boolean showTip = OfferTipManager.getInstance().showOfferTipByType(this,
					3, offer);
			if(!showTip) {
				mStartDialog = new OfferDetailDialog(this, offer);
				mStartDialog.setCanceledOnTouchOutside(false);
				mStartDialog.show();
			}
		}
	}
}
