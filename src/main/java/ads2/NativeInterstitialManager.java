/*
 * Loads one native ad through the shared loader, keeps it in loadedAd, and shows it in a dialog
 * over the current activity, all through one shared instance. preload starts a load and, on the
 * first load while active is still set, calls showIfCached to display it. preloadAds only loads
 * and reports, and showIfCached takes the held ad or the loader's cached one, builds its view,
 * shows it, then releases the ad and clears the field. The entry points set active and release
 * clears it, which decides whether a late load still gets shown. Dialog and ad events are
 * forwarded to the caller's listener and to the tracking and reporting services.
 */
package ads2;

import android.app.Activity;
import android.view.View;

import java.util.List;

import app.stats.AdTypeNames;
import app.stats.GaTracker;
import ads3.AdDataListener;
import ads3.NativeAdData;
import app.ad.loader.NativeAdLoadCallback;
import app.ad.loader.NativeAdLoader;
import app.ad.view.AdViewFactory;
import app.adreport.AdReportingManager;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.ad.AdEventReporter;
import me.core.app.im.ad.NativeAdCallback;
import me.core.app.im.dialog.NativeInterstial;
import me.core.app.im.manager.AdControlManager;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class NativeInterstitialManager {
	/**
	 * Set by preload, preloadAds and showIfCached and cleared by release; a load that finishes
	 * while it is false is not shown by preload.
	 */
	public boolean active;
	/**
	 * cancelTimer stops this timer and sets the field back to null.
	 */
	public DTTimer timer = null;
    /**
     * Ad waiting to be shown. While it is non-null, preloadAds skips loading and showIfCached
     * skips the cache lookup.
     */
    public NativeAdData loadedAd = null;
	/**
	 * Dialog last built by showIfCached; any earlier one is dismissed before a new one replaces
	 * it.
	 */
	public NativeInterstial nativeInterstitial = null;
    
	public NativeInterstitialManager(){
		loadedAd = null;
		nativeInterstitial = null;
		timer = null;
	}
	/**
	 * Returns the instance created eagerly in InstanceHolder, so every caller shares loadedAd,
	 * active and the dialog.
	 */
	public static NativeInterstitialManager getInstance() {
		return InstanceHolder.getInstance();
	}
	
	/**
	 * Clearing active stops preload from showing an ad that arrives later; loadedAd itself is
	 * kept.
	 */
	public void release(){
		active = false;
		NativeAdLoader.getInstance().stop();
	}

    /**
     * The timer is cancelled before the dialog is closed.
     */
    public void stop() {
        cancelTimer();
        dismissInterstitial();
    }
    
    /**
     * Dismisses only a dialog that is still alive and logs any exception; the field is cleared
     * either way, so the next show builds a fresh dialog.
     */
    public final void dismissInterstitial(){
        if(nativeInterstitial != null){
            if (nativeInterstitial.isAlive()) {
                try{
                    nativeInterstitial.dismiss();
                } catch (Exception e) {
                    TZLog.i("NativeInterstitialManager", "nativeInterstial.dismiss error msg=" + e.getMessage());
                }
            }
            nativeInterstitial = null;
        }
    }
	
	public boolean hasLoadedAd() {
        return loadedAd != null;
    }

	/**
	 * Loads ads and shows the first one that arrives. The wrapper forwards every event to listener
	 * except onAdLoaded, which it turns into a showIfCached call. The forwards have no null check,
	 * so listener must not be null here.
	 */
	public void preload(final Activity activity, final NativeAdListener2 listener,
                                                 final List adList, final int adType) {
		active = true;
		preloadAds(new NativeAdListenerAdapter(){
			// Guards against a second load callback causing a second show.
			public boolean loaded = false;
			@Override
			public void onAdLoaded(int loadedType) {
				if (loaded) {
					return;
				}
				// If release ran in the meantime, the ad stays in loadedAd but is not shown.
				if (!active) {
					return;
				}
			    loaded = true;
			    // showIfCached then reports to the same listener, either as all-failed or through
			    // the dialog's and the ad's events.
			    showIfCached(activity, listener, adList, adType);
			}
			
			@Override
			public void onAdStartLoading(int adType) {
				listener.onAdStartLoading(adType);
			}
			@Override
			public void onAdDismissed(int adType) {
				listener.onAdDismissed(adType);
			}
			@Override
			public void onAdImpression(int adType) {
				listener.onAdImpression(adType);
			}
			@Override
			public void onAllAdLoadFailed(List adList) {
				listener.onAllAdLoadFailed(adList);
			}
			@Override
			public void onAdFailedToLoad(int adType) {
				listener.onAdFailedToLoad(adType);
			}
			@Override
			public void onAdClicked(int adType) {
				listener.onAdClicked(adType);
			}
		}, adList);
	}
	
	/**
	 * Starts a load into loadedAd unless an ad is already held. In that case onAdLoaded fires at
	 * once, with the held ad's position passed as the type.
	 */
	public void preloadAds(final NativeAdListener2 listener, final List adList) {
		active = true;
		TZLog.i("NativeInterstitialManager", "kdl test end preloadNativeInterstitialWithAdlist loadedAdData = " + this.loadedAd);
		if (loadedAd == null)  {
			NativeAdLoader.getInstance().start(DTApplication.getInstance(), adList, new NativeAdLoadCallback() {
				
				@Override
				public void onAdLoadError(int adType) {
					TZLog.i("NativeInterstitialManager", "kdl test end preloadNativeInterstitialWithAdlist adType = " + adType);
					if (listener != null) {
						listener.onAdFailedToLoad(adType);
					}
				}
				
				@Override
				public void onAdLoaded(int adType, NativeAdData ad) {
					TZLog.i("NativeInterstitialManager", "kdl test end onAdLoaded preloadNativeInterstitialWithAdlist adType = " + adType);
					// The ad is stored before the listener is told, so a listener that calls
					// showIfCached finds it.
					loadedAd = ad;
					if (listener != null) {
						listener.onAdLoaded(adType);
					}
					AdControlManager.getInstance().clearNativeAdListeners();
				}
				
				@Override
				public void onAllLoaded() {
					TZLog.i("NativeInterstitialManager", "kdl test end preloadNativeInterstitialWithAdlist onAllAdLoadFailed");
					if (listener != null) {
						listener.onAllAdLoadFailed(adList);
					}
				}
			});
		} else {
			TZLog.i("NativeInterstitialManager", "kdl test end preloadNativeInterstitialWithAdlist has already load adType = " + loadedAd.getPosition());
			if (listener != null) {
				listener.onAdLoaded(loadedAd.getPosition());
			}
		}
	}
	
	public final void destroyAd(NativeAdData ad) {
		if (ad != null) {
			ad.release();		            
		}
	}
	
	/**
	 * Shows the held or cached ad over the current activity. It reports onAllAdLoadFailed instead
	 * when the app is in the background, no ad is available, or there is no current activity.
	 */
	public void showIfCached(Activity activity, final NativeAdListener2 listener,
                                                  final List adList, final int adType) {
		active = true;
		// In the background nothing is shown and any held ad is kept for a later call.
		if (DTApplication.getInstance().isAppInBackground()) {
			if (listener != null) {
				listener.onAllAdLoadFailed(adList);
			}
			return;
		}
		if (loadedAd == null) {
			// Falls back to the loader's cache for this ad list; the result can still be null.
			loadedAd = NativeAdLoader.getInstance().getCachedNativeAd(adList);
		}
		TZLog.i("NativeInterstitialManager", "showNativeInterstitialIfCached loadedAdData = " + loadedAd);
		final DTActivity curAc = DTApplication.getInstance().getCurrentActivity();
		if (loadedAd == null || curAc == null) {
			if (listener != null) {
				listener.onAllAdLoadFailed(adList);
			}
		} else {
			// Closes any earlier dialog so that only one is held at a time.
			dismissInterstitial();
			nativeInterstitial = new NativeInterstial(curAc);
			nativeInterstitial.setNativeAd(new NativeAdCallback(){

				@Override
				public void onAdEvent(int type, int event) {
					TZLog.i("NativeInterstitialManager", "showNativeInterstitialIfCached onAdFailedToLoad adType = " + type);
					if (listener != null) {
						listener.onAdFailedToLoad(type);
					}
					// The tracking label joins the requested adType and the reported type, so 5
					// and 7 give 5_7.
					GaTracker.getInstance().sendRoutedEvent("native_interstitial", "native_interstitial_ad_load_failed",adType+"_"+type, 0);
				}

				@Override
				public void onAdLoaded(int type) {
					TZLog.i("NativeInterstitialManager", "showNativeInterstitialIfCached onAdLoaded adType = " + type);
					if (listener != null) {
						listener.onAdLoaded(type);
					}
					GaTracker.getInstance().sendRoutedEvent("native_interstitial", "native_interstitial_ad_loaded",adType+"_"+type, 0);
				}

			});
			// Impressions and clicks are reported with the caller's adType in the placement tag,
			// while the listener receives the ad's own type adType_.
			loadedAd.setListener(new AdDataListener() {
				@Override
				public void onImpression(int adType_, NativeAdData adData) {
					TZLog.i("NativeInterstitialManager", "showNativeInterstitialIfCached onImpression adType = " + adType_);
					AdEventReporter.reportEvent("adNativeCategory", "impression",
							AdEventReporter.buildAdPlacementTag(adData.getPosition(), adType + ""));
					if (listener != null) {
						listener.onAdImpression(adType_);
					}
						String gaScreenName = AdTypeNames.nativeAdTypeName(adType_);
						// Screen tracking and the stored report run only when the type has a known
						// name; a failing save is logged and does not stop the callback.
						if(null != gaScreenName){
							GaTracker.getInstance().sendRoutedEvent(gaScreenName, BannerInfo.getGaActionPrefix(adType)+"native_ad_impression", "", 0);
							try{
								AdReportingManager.getInstance().saveImpression(adData.getPosition(), adType, adData.getTitle(), "", "");
							} catch (Exception e) {
								TZLog.e("NativeInterstitialManager", " AdReportingManagerImp saveImpression error");
							}
						}
					
				}
				@Override
				public void onClick(int adType_, NativeAdData adData) {
					TZLog.i("NativeInterstitialManager", "showNativeInterstitialIfCached onClick adType = " + adType_);
					AdEventReporter.reportEvent("adNativeCategory", "click",
							AdEventReporter.buildAdPlacementTag(adType_, adType + ""));
					if (listener != null) {
						listener.onAdClicked(adType_);
					}
					// A click closes the dialog, but the field still points to it until the next
					// dismissInterstitial.
					if(nativeInterstitial != null){
		                nativeInterstitial.dismiss();
		            }
						String gaScreenName = AdTypeNames.nativeAdTypeName(adType_);
						if(null != gaScreenName){
							GaTracker.getInstance().sendRoutedEvent(gaScreenName, BannerInfo.getGaActionPrefix(adType)+"native_ad_clicked", "", 0);
							try{
								AdReportingManager.getInstance().saveClick(adData.getPosition(), adType, adData.getTitle(), "", "");
							} catch (Exception e) {
								TZLog.e("NativeInterstitialManager", " AdReportingManagerImp saveClick error");
							}
						}
					
				}
			});
			AdViewFactory adViewFactory = new AdViewFactory();
			View adView = adViewFactory.createAdView(curAc, loadedAd,  3, adType);
			// When the factory returns no view, the dialog is created but never shown.
			if (null != adView) {
	        	nativeInterstitial.setAdPosition(loadedAd.getPosition());
	        	nativeInterstitial.setInterstitialView(adView);
	        	nativeInterstitial.show();
	        }
			// The ad is released and the field cleared whether or not a view was shown, so the
			// next show needs a new load or a cache hit.
			destroyAd(loadedAd);
			loadedAd = null;
		}
	}

    /**
     * Safe to call repeatedly, because the field is nulled after the first stop.
     */
    public final void cancelTimer(){
        if(timer != null) {
            timer.stopTimer();
            timer = null;
        }
    }

    /**
     * Holds the eagerly created shared instance. The field is public, so assigning it changes what
     * getInstance returns.
     */
    public abstract static class InstanceHolder {
        public static NativeInterstitialManager instance = new NativeInterstitialManager();

        public static NativeInterstitialManager getInstance() {
            return instance;
        }
    }
}
