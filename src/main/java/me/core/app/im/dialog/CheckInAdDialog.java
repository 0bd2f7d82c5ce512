/*
 * Shows a native ad in a modal dialog with a visible countdown and dismisses itself when the
 * countdown reaches zero. onCreate inflates the layout and fills the optional conditions and
 * waiting texts. It starts a DTTimer whose ticks decrement defaultTimeSecond and blocks back
 * presses and outside touches. Unless AdUtils reports an ad category config, it loads an ad into
 * ll_ad through AdCenterManager. The DialogActionListener gets onStateChanged with the ad type,
 * onProgressChanged(0) on timeout, onSlotRemoved(0) on close and onCancelled at the end of
 * onCreate.
 */
package me.core.app.im.dialog;

import app.dialog.DialogActionListener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.NativeAdRatioControl;
import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;
import me.dt.nativeadlibary.ad.AdCallbackListener;
import me.dt.nativeadlibary.ad.ErrorMsg;
import me.dt.nativeadlibary.ad.data.BaseNativeAdData;
import me.dt.nativeadlibary.manager.AdCenterManager;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import app.ad.util.AdUtils;

public class CheckInAdDialog extends SuperDialog implements View.OnClickListener, DTTimer.TimerListener {
	public TextView loadTimeText, conditionsText;
	public Context context;
	/**
	 * True from show() until the first dismiss that closes the window; while it is false, dismiss
	 * leaves the window alone.
	 */
	public boolean dialogShown = false;
	public DialogActionListener adListener;
	public DTTimer mTimer;
	public TextView tvWait;
	/**
	 * Set from outside before onCreate; a null or empty value keeps the wait text from the layout.
	 */
	public String waitingText;
	
	public RelativeLayout rl_close, ll_ad;
	/**
	 * Set through setAdPosition before showing; it is passed to the ad load and to the ratio
	 * check.
	 */
	public int adPosition;
	
	// Remaining countdown seconds
	public int defaultTimeSecond = 8;
	
	public boolean mIsInRatio = false;
	
	public void setAdPosition(int adPosition) {
		this.adPosition = adPosition;
	}
	public String conditions;
	
	public CheckInAdDialog(Context context, int theme,String conditions) {
		super(context, theme);
		this.conditions = conditions;
		this.context = context;
	}

	private void initViews() {
		loadTimeText = (TextView) findViewById(R.id.load_time);
		conditionsText = (TextView) findViewById(R.id.checkin_message_conditions);
		rl_close = (RelativeLayout) findViewById(R.id.rl_close);
		ll_ad = (RelativeLayout) findViewById(R.id.ll_ad);
		tvWait = (TextView) findViewById(R.id.tv_wait);
		// Null or empty conditions hide the text view entirely.
		if (conditions != null && !"".equals(conditions)) {
			conditionsText.setText(conditions);
		} else {
			conditionsText.setVisibility(View.GONE);
		}
		if (waitingText != null && !"".equals(waitingText)) {
			tvWait.setText(waitingText);
		}
		
		prepareAd();
		showCountdown(defaultTimeSecond);
	}

	public void hideLoadTime() {
		conditionsText.setVisibility(View.INVISIBLE);
	}

	public void prepareAd() {
		
	}

	public void showCountdown(int seconds) {
		// For example, 8 is shown as "8s".
		String text = String.format("%ds", seconds);
		loadTimeText.setText(text);
	}

	private void startCountdown() {
		// Stops any running timer first, so two timers never decrement the same counter.
		stopCountdown();
		mTimer = new DTTimer(1000, true, this);
		mTimer.start();
	}

	public void stopCountdown() {
		if (mTimer != null) {
			mTimer.stop();
			// Setting mTimer to null makes onTimer ignore any tick that arrives after the stop.
			mTimer = null;
		}
	}

	public void notifyTimeout() {
		if (adListener != null) {
			adListener.onProgressChanged(0);
		}
	}

	@Override
	public void dismiss() {
		// Closes the window only when it is showing, a current activity exists and show() was
		// called; any exception is logged instead. adListener is cleared in every case, so nothing
		// is reported after dismiss.
		DTActivity dtActivity = DTApplication.getInstance()
				.getCurrentActivity();
		if (isShowing() && dtActivity != null && dialogShown) {
			try {
				super.dismiss();
			} catch (Exception e) {
				// it's not expected to be crashed
				TZLog.e("CheckInAdDialog", "crash is not expected");
			}
			dialogShown = false;
		}
		adListener = null;
	}

	@Override
	public void onClick(View v) {

		// rl_close gets this listener only from updateAdClickable, so the close area does nothing
		// before an ad has loaded.
		if (v.getId() == R.id.rl_close) {

			TZLog.i("CheckInAdDialog", "close Dialog");
			if (adListener != null) {
				adListener.onSlotRemoved(0);
			}

			dismiss();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin_ad_dialog);
		// The countdown is reset from defaultCountdown(), which returns 8 here and can be
		// overridden.
		defaultTimeSecond = defaultCountdown();
		initViews();
		startCountdown();
		setCanceledOnTouchOutside(false);
		// An enabled callback with an empty body swallows back presses.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
			}
		});

		if (!AdUtils.hasAdCategoryConfig()){
			AdCenterManager adCenterManager = new AdCenterManager();
			adCenterManager.load((Activity) context, adPosition, 1, ll_ad, new AdCallbackListener() {
				@Override
				public void onLoadSuccess(BaseNativeAdData bd) {
					ll_ad.setVisibility(View.VISIBLE);
					// updateAdClickable runs only when a listener is set; without one, the close
					// area stays unresponsive.
					if (adListener != null) {
						adListener.onStateChanged(bd.getAdType());
						updateAdClickable(bd.getAdType());
					}
				}

				@Override
				public void onClick(int code) {
					// Tapping the ad closes the dialog.
					CheckInAdDialog.this.dismiss();
				}

				@Override
				public void onImpression(int system) {

				}

				@Override
				public void onLoadSuccess(BaseNativeAdData bd, View view) {

				}

				@Override
				public void onLoadFailed(ErrorMsg e) {}
				@Override
				public void onLoadNoCacheFailed(ErrorMsg e) {

				}

			});
		}else {
			TZLog.i("CheckInAdDialog", "onCreate native ad is in blacklist, do not show loading ad");
		}
		// onCancelled is sent right after the load is started, before any ad result arrives.
		if (adListener != null) {
			adListener.onCancelled();
		}
	}

	public int defaultCountdown() {
		return 8;
	}

	@Override
	public void onTimer(DTTimer timer) {
		if (mTimer == null) {
			return;
		}
		// Starting from 8, ticks show "7s" down to "1s". The eighth tick reaches 0, stops the
		// timer, reports the timeout and dismisses the dialog if it is still shown.
		defaultTimeSecond--;
		if (defaultTimeSecond == 0) {
			stopCountdown();
			notifyTimeout();

			DTActivity dtActivity = DTApplication.getInstance()
					.getCurrentActivity();
			// Skips dismiss when there is no current activity or the window is not shown; the
			// timer has already been stopped either way.
			if (dtActivity == null || !isShowing() || !dialogShown) {
				return;
			}

			dismiss();
		} else {
			showCountdown(defaultTimeSecond);
		}
	}

	public void setAdListener(DialogActionListener adListener) {
		this.adListener = adListener;
	}
	
	@Override
	public void show() {
		super.show();
		dialogShown = true;
	}
	
	// The close button is clickable only for blacklisted ad types or when the ad is within the ratio
	public final void updateAdClickable(final int adType) {
		// Each flag is true only when the loaded type equals that code and AdConfig blacklists it.
		boolean flurryNativeInBlack
				= adType == 22
				&& AdConfig.getInstance().isAdInBlackList(22);
		boolean fbNativeInBlack
				= adType == 39
				&& AdConfig.getInstance().isAdInBlackList(39);
		boolean admobNativeInBlack
				= adType == 34
				&& AdConfig.getInstance().isAdInBlackList(34);
		TZLog.i("CheckInAdDialog", "mAdType = " + adType + " ; setCommonListener flurryNativeInBlack = " + flurryNativeInBlack + " ; fbNativeInBlack = " + fbNativeInBlack  +" ; admobNativeInBlack = " + admobNativeInBlack);
		
		NativeAdRatioControl mNativeAdRatioControl = AdConfig.getInstance().getNonIncentiveAdList().getRatioControl();
		// Without a ratio control, mIsInRatio keeps its previous value, which starts as false.
		if (mNativeAdRatioControl!=null) {
			mIsInRatio = mNativeAdRatioControl.isInRatio(adType, adPosition);
		}
		TZLog.i("CheckInAdDialog", "setCommonListener mIsInRatio = " + mIsInRatio);
		
		// For example, type 34 that is not blacklisted and not in ratio gives false, so the close
		// area is left without a listener and not clickable.
		boolean isCovert = flurryNativeInBlack || fbNativeInBlack || admobNativeInBlack || mIsInRatio;
		if (!isCovert){
			TZLog.i("CheckInAdDialog", "诱导 mIsInRatio = " + mIsInRatio);
			rl_close.setOnClickListener(null);
			rl_close.setClickable(false);
		}else {
			TZLog.i("CheckInAdDialog", "不诱导 mIsInRatio = " + mIsInRatio);
			rl_close.setOnClickListener(this);
			rl_close.setClickable(true);
		}
	}
}
