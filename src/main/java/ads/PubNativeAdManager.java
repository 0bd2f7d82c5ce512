/*
 * Connects an AdShowController to a PubNativeAdView and turns the view's callbacks into
 * AdRequestCallback results, analytics events and reporting records. showAd builds a new view for
 * the stored ad type and placement and starts its load. The inner listener then reads the
 * manager's listener, placement and context each time a callback arrives. setAdListener and
 * setPlacement should run before showAd, because the placement is handed to the view when it is
 * built. Until then the placement stays -1. An impression is recorded when the view fires
 * onAdExpired, which PubNativeAdView does from getView.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import me.core.app.im.ad.AdRequestCallback;
import me.core.app.im.ad.AdShowController;
import me.core.app.im.ad.ShowcaseAdListener;
import me.core.app.im.ad.ShowcaseAdView;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.log.TZLog;

import app.adreport.AdReportingManager;
import app.stats.GaTracker;

public class PubNativeAdManager implements AdShowController{

	public Context context;
	public AdRequestCallback listener;
	public int placement = -1;
	public int adType;

	public PubNativeAdManager(Context context, int adType){
		this.context = context;
		this.adType = adType;
	}

	@Override
	public void setAdListener(AdRequestCallback listener){
		TZLog.i("PubNativeManager", "setListener set ad listener");
		this.listener = listener;
	}

	public void init(){
		TZLog.i("PubNativeManager", "PubNativeManager init begin");
	}

	@Override
	public void setPlacement(int placement){
		this.placement = placement;		
	}

	@Override
	public void showAd(Activity activity) {
		// The activity replaces the context given at construction. A null activity skips loading
		// and reports failure code 27 to the listener, if one is set.
		context = activity;
		TZLog.i("PubNativeManager", "showAd activity = " + context);
		if(context != null){
			PubNativeAdView view = new PubNativeAdView(context, adType, new AdListener2());
			view.setPlacement2(placement);
			view.loadAd();
		} else if (listener != null) {
			listener.onRequestFailed(27);
		} 
	}
	
	/**
	 * This is an inner, non-static class, so it reads the outer listener, placement and context at
	 * callback time. A later setPlacement therefore changes what gets logged and reported.
	 */
	public class AdListener2 implements ShowcaseAdListener {

		@Override
		public void onAdReady(Object adObj, ShowcaseAdView ad) {
			handleLoaded((DTSuperOfferWallObject)adObj, ad);
		}

		@Override
		public void onAdClicked(Object adObj) {
			handleClick((DTSuperOfferWallObject)adObj);
		}

		@Override
		public void onError(String error) {
			TZLog.i("PubNativeManager", "onError:" + error + " ; mPlacement = " + placement);
            // The toast shows only in debug builds and only on the main thread, because
            // Toast.makeText needs a Looper on the calling thread.
            if (TZLog.DBG && context != null && Looper.getMainLooper() == Looper.myLooper() ) {
                Toast.makeText(context, "show Pubnative onError:" + error, Toast.LENGTH_LONG).show();
            }
			if(listener != null){
				listener.onRequestFailed(27);
			}
		}

		@Override
		public void onNoAd(int what) {

		}

		/**
		 * PubNativeAdView calls onAdExpired from getView, so here it counts as an impression each
		 * time the view is fetched.
		 */
		@Override
		public void onAdExpired(Object adObj) {
			handleImpression((DTSuperOfferWallObject)adObj);
		}
		
		public void handleClick(DTSuperOfferWallObject adObj){
			TZLog.i("PubNativeManager", "onAdClicked mPlacement = " + placement);
			if(listener != null){
				// A click is reported through onRequestDelayed, not through success or failure.
				listener.onRequestDelayed(27);
			}
			// The analytics action is the placement-derived prefix followed by
			// "native_ad_clicked".
			GaTracker.getInstance().sendRoutedEvent("pub_native", BannerInfo.getGaActionPrefix(placement) + "native_ad_clicked",  "", 0L);
          	//send click data
          	if(adObj != null){
          		AdReportingManager.getInstance().saveClick(27, placement, adObj.getName(), "", 
              		"");
          	}
		}
		/**
		 * The callback receives the showcase view itself, not the offer object.
		 */
		public void handleLoaded(DTSuperOfferWallObject adObj, ShowcaseAdView ad){
			TZLog.i("PubNativeManager", "onAdLoaded ad = " + adObj + " ; mPlacement = " + placement);
			if(listener != null){
				listener.onRequestSuccess(ad);
			}
		}
		public void handleImpression(DTSuperOfferWallObject adObj){
			TZLog.i("PubNativeManager", "onImpression mPlacement = " + placement);
			// An analytics impression is still sent when adObj is null; only the saved reporting
			// record needs the offer's name.
			GaTracker.getInstance().sendRoutedEvent("pub_native", BannerInfo.getGaActionPrefix(placement) + "native_ad_impression",  "", 0L);
          	//send impression data
          	if(adObj != null){
          		AdReportingManager.getInstance().saveImpression(27, placement, adObj.getName(), "", 
              		"");
          	}
		}

	}
	
	
	
	
}
