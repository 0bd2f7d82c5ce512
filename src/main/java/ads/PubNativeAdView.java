/*
 * Shows native offers from the shared PubNativeOfferProvider one at a time. It keeps a static
 * cache of offer lists keyed by layout type, which every instance shares. loadAd fills the cache
 * with an async request when no list exists for the type. showNext then takes offers from the
 * front, builds the layout for the type, wires a click handler that opens the offer link, and
 * notifies the listener. getView confirms the impression and fires onAdExpired. onTimer rotates to
 * the next cached offer, or posts AdLoadFailedEvent once none remain.
 */
package ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import me.core.app.im.ad.ShowcaseAdListener;
import me.core.app.im.ad.ShowcaseAdView;
import me.core.app.im.appwall.OfferProvider;
import me.core.app.im.appwall.PubNativeOfferProvider;
import me.core.app.im.event.AdLoadFailedEvent;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.AdDataUploadManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.util.ImageLoaderWrapper;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class PubNativeAdView extends ShowcaseAdView {
	/**
	 * The raw map is keyed by the autoboxed Integer of adType3 and holds lists of
	 * DTSuperOfferWallObject. pollNextAd removes entries from these lists, so an offer shown by
	 * one view is gone for every other view of the same type.
	 */
	public static Map cache = new HashMap();
	public ShowcaseAdListener listener;
	public View adView;
	public Context context;
	public int adType3;
	public int placement3 = -1;
	public DTSuperOfferWallObject currentAd;
	public DTSuperOfferWallObject previousAd;

	public OfferProvider loader;

	public PubNativeAdView(Context context, int adType, ShowcaseAdListener l) {
		this.context = context;
		// The base ad type is fixed at 27. adType3 holds the caller's layout type, which
		// makeAdView reads as 1 for banner, 2 for loading and 3 for end.
		this.setAdType(27);
		this.adType3 = adType;
		this.listener = l;
		initLoader();
	}

	public void setPlacement2(int placement) {
		placement3 = placement;
	}

	public void loadAd() {		
		List ads = null;			
		TZLog.i("ShowcasePubNativeView", "tryLoadAd mPubnativeNativeAdLoader = "
				+ loader);
		// There are three cases: no list means a network request, a non-empty list means an
		// immediate show, and a present but empty list means an error with no new request.
		ads = (List) cache.get(adType3);
		if (ads == null) {
			// The placement is passed to the loader as the request type before the async request
			// starts.
			loader.setRequestType(placement3);
			loader.requestOffersAsync(new OfferProvider.OfferListener() {
				
				@Override
				public void onOffersLoaded(ArrayList offers) {
					List offerList = offers;
					// A null or empty result is reported as an error and nothing is cached, so the
					// next loadAd requests again.
					if ((offerList == null || offerList.size() == 0) && listener != null) {
						listener.onError("can't load pubnative");
					}
					if (offerList != null && offerList.size() > 0) {
						TZLog.i("ShowcasePubNativeView", "onOfferRequested offerList = " + offerList.size());
						// The received list itself is stored under this view's layout type, and
						// showNext then consumes it from the front.
						getCache().put(getAdType(PubNativeAdView.this), offerList);
						showNext();
					}					
				}
			});		
		} else if (ads.size() > 0) {
			showNext();
		} else {
            listener.onError("can't load appNext");
        }		
	}
	
	/**
	 * Fills the icon, title and detail from currentAd, and fills the media image only when the
	 * inflated layout contains iv_media. Callers reach this through makeAdView, which has already
	 * returned early when currentAd is null.
	 */
	private void bindViews(View layout) {	
        ImageView vvIcon = (ImageView) layout.findViewById(R.id.iv_icon);
        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) layout.findViewById(R.id.tv_content);
        ImageView ivMedia = (ImageView) layout.findViewById(R.id.iv_media);
        Button btnInstall = (Button) layout.findViewById(R.id.btn_install);
        RelativeLayout layoutAdChoice = (RelativeLayout) layout.findViewById(R.id.layout_ad_choice);
        TextView tvSocial = (TextView) layout.findViewById(R.id.tv_social);

		FacebookHeadImageFetcher.displayImage(currentAd.getImageUrl(), vvIcon);
		tvTitle.setText(currentAd.getName());
		tvContent.setText(currentAd.getDetail());
		if (ivMedia != null) {
			FacebookHeadImageFetcher.displayImage(currentAd.getBannerImageUrl(), ivMedia);
			if (currentAd.getBannerImageUrl() != null) {
				ImageLoaderWrapper.displayImage(currentAd.getBannerImageUrl(), ivMedia);
			}
		}

    }

	@Override
	public View getView() {
		TZLog.i("ShowcasePubNativeView", "getAdView = " + adView);
		// The impression URL is confirmed only when both a view and an offer exist, but
		// onAdExpired fires every time. For a null offer the manager still sends its analytics
		// event.
		if (adView != null && currentAd != null) {
			loader.confirmImpressionUrl(currentAd.getOfferId());
		}
		listener.onAdExpired(currentAd);
		return adView;
	}

	private void initLoader() {
		if (loader == null) {
			// The provider singleton is shared, so setRequestType in loadAd affects every user of
			// it.
			loader = PubNativeOfferProvider.getInstance();
		}
	}

	private boolean isAdShowable(DTSuperOfferWallObject ad) {
		// Offers without a name are treated as unshowable and discarded by pollNextAd.
		if (ad != null && ad.getName() != null) {				
			TZLog.i("ShowcasePubNativeView", "isAdCanBeShow getName = " + ad.getName());
			return true;
		} else {
			return false;
		}		
	}

	@Override
	public boolean hasNext() {
		TZLog.i("ShowcasePubNativeView", "hasNext mCurrentAd = " + currentAd);
		return hasCachedAds();
	}
	
	@Override
	public boolean showNext() {
		TZLog.i("ShowcasePubNativeView", "showNext");
		// The outgoing offer is kept in previousAd so the click handler has a fallback link.
		previousAd = currentAd;
		currentAd = pollNextAd();
		TZLog.i("ShowcasePubNativeView", "showNext mCurrentAd = " + currentAd);
		if (currentAd != null) {
			makeAdView();
			// The show is recorded with the current time through the base class's ad type and
			// placement.
			AdDataUploadManager.getInstance().saveAdToDatabase(System.currentTimeMillis(), getAdType(), getPlacement());
			if (listener != null) {
                listener.onAdReady(currentAd, this);
            }
			return true;
		} else {
			if (listener != null) {
                // PubNativeAdManager's listener ignores onNoAd, so running out of offers in
                // showNext produces no failure callback there.
                listener.onNoAd(0);
            }
			return false;
		}	    
	}
	
	@Override
	public void refreshView() {
		TZLog.i("ShowcasePubNativeView", "useNewView = ");
		makeAdView();
	}

	/**
	 * Removes from the head of the shared list until it finds a showable offer, dropping any
	 * unshowable ones it passes. For example, [unnamed, A] returns A and leaves the list empty.
	 */
	private DTSuperOfferWallObject pollNextAd() {
		List cachedAds = (List) cache.get(adType3);
		while (cachedAds != null && cachedAds.size() > 0) {
			DTSuperOfferWallObject item = (DTSuperOfferWallObject) cachedAds
					.remove(0);
			if (isAdShowable(item)) {
				return item;
			}
		}
		return null;		
	}
	
	@Override
	public void onTimer(DTTimer timer) {
		TZLog.i("ShowcasePubNativeView", "zkr test view onTimer pub native");
		if (this.hasNext()) {
	        TZLog.d("ShowcasePubNativeView", "zkr test view onTimer, show next pub native"); 
    		this.showNext();

	    } else {
	        TZLog.i("ShowcasePubNativeView", "zkr test view onTimer, post AdLoadFailedEvent pub native");
	        // Other components learn that this view's ad type has run out through the event bus
	        // rather than through the listener.
	        EventBus.getDefault().post(new AdLoadFailedEvent(this.getAdType()));
	    }	
	}
	
	private View makeLoadingView() {
        // An existing adView is reused when it has the title, content and install views; otherwise
        // the layout is inflated again. makeBannerView and makeEndView apply the same rule.
        if (adView == null || !hasAllViews(adView)) {
        	adView = LayoutInflater.from(context).inflate(R.layout.native_ad_loading,
                    null);
        }
    
        bindViews(adView);
        return adView;
    }

	private View makeBannerView() {
		TZLog.i("ShowcasePubNativeView", "make4ThBannerView");
        if (adView == null || !hasAllViews(adView)) {
        	adView = LayoutInflater.from(context).inflate(R.layout.native_ad_banner,
                    null);
        }
    
       	bindViews(adView);
        return adView;
    }

	private View makeEndView() {
        if (adView == null || !hasAllViews(adView)) {
        	adView = LayoutInflater.from(context).inflate(R.layout.native_ad_end,
                    null);
        }
    
        bindViews(adView);
        return adView;
    }
	
	private boolean hasAllViews(View adView) {
        return adView.findViewById(R.id.tv_title) != null && adView.findViewById(R.id.tv_content) != null
                && adView.findViewById(R.id.btn_install) != null;
    }
	
	public boolean hasCachedAds() {
		List cachedAds = (List) cache.get(adType3);
		if (cachedAds != null && cachedAds.size() > 0) {
			return true;
		}
		return false;
	}

	public void makeAdView() {
		if (currentAd == null) {
			TZLog.i("ShowcasePubNativeView", "makeAdView failed, mCurrentAd = null");
			return;
		}
		TZLog.i("ShowcasePubNativeView",
				"ShowcaseMultiAdView make view with adtype = " + adType3);
		// An unlisted type leaves adView unchanged, which may be null, and then no click handler
		// is attached.
		switch (adType3) {
		case 2:
			adView = makeLoadingView();
			break;
		case 1:
			adView = makeBannerView();
			break;
		case 3:
			adView = makeEndView();
			break;
		default:
			break;
		}
		if (adView != null) {
			// Each makeAdView replaces the previous click handler. The handler reads currentAd at
			// click time, not at bind time.
			adView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					DTSuperOfferWallObject ad = getCurrentAd(PubNativeAdView.this);
					if (ad != null) {
						if (getListener(PubNativeAdView.this) != null) {
							getListener(PubNativeAdView.this).onAdClicked(ad);
						}
						Uri uri = null;
						if (getCurrentAd(PubNativeAdView.this) != null) {
							uri = Uri.parse(getCurrentAd(PubNativeAdView.this).getLinkAction());
						} else if (getPreviousAd(PubNativeAdView.this) != null) {
							uri = Uri.parse(getPreviousAd(PubNativeAdView.this).getLinkAction());
						}
						if (uri != null) {
		                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		                    // The link opens through the application's current activity, not
		                    // through this view's context.
		                    DTApplication.getInstance().getCurrentActivity().startActivity(intent);					
						}
					}
				}
			});
		}
	}

	/**
	 * These static accessors let the anonymous listener classes reach the instance fields through
	 * an explicit holder.
	 */
	public static Map getCache() {
		return cache;
	}

	public static int getAdType(PubNativeAdView holder) {
		return holder.adType3;
	}

	public static ShowcaseAdListener getListener(
			PubNativeAdView holder) {
		return holder.listener;
	}

	public static DTSuperOfferWallObject getCurrentAd(PubNativeAdView holder) {
		return holder.currentAd;
	}

	public static DTSuperOfferWallObject getPreviousAd(PubNativeAdView holder) {
		return holder.previousAd;
	}
}
