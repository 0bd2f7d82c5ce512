/*
 * Shows native offers from a list cached per layout type, fetching that list from the shared offer
 * provider only when the cache has no entry for the type. loadAds either requests offers
 * asynchronously and stores them in the static offerCache, or uses the cached list directly.
 * showNext then takes the next showable offer, builds or reuses the inflated view, records the ad
 * and notifies the listener. getView confirms the impression for the current offer, and the click
 * handler notifies the listener and opens the offer's link in the current activity. Because the
 * cache is static, every instance with the same adType2 consumes the same list.
 */
package ads.appnext;

import android.app.Activity;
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

import me.core.app.im.ad.ShowcaseAdListener;
import me.core.app.im.ad.ShowcaseAdView;
import me.core.app.im.appwall.AppnextOfferProvider;
import me.core.app.im.appwall.OfferProvider;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.AdDataUploadManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.util.ImageLoaderWrapper;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class AppNextAdView extends ShowcaseAdView {

    public OfferProvider nativeAdLoader;
    public Context context;

    public DTSuperOfferWallObject currentAd;
    public DTSuperOfferWallObject previousAd;
    public ShowcaseAdListener listener;
    public View adView;
    public int adType2;

    /**
     * Keyed by adType2, which is autoboxed to Integer, with the loaded ArrayList of offers as the
     * value. pickNextAd removes entries, but an emptied list stays in the map, so later loadAds
     * calls for that type take the error branch instead of requesting again.
     */
    public static Map offerCache = new HashMap();
    /**
     * Stays -1 until setPlacementId is called, and is read by loadAds as the provider's request
     * type, so it must be set before loading.
     */
    public int placement2 = -1;

    public AppNextAdView(Context context, int adType,ShowcaseAdListener listener) {
        this.context = context;
        // The base class always gets the fixed ad type 38, while the constructor argument is kept
        // in adType2, which selects the layout and the cache key.
        setAdType(38);
        this.adType2 = adType;
        this.listener = listener;
        initLoader();
    }

    private void initLoader() {
        if (nativeAdLoader == null) {
            nativeAdLoader =AppnextOfferProvider.getInstance();
        }
    }

    public void setPlacementId(int placementId) {
        this.placement2 = placementId;
    }

    public void loadAds() {
        TZLog.i("ShowcaseAppNextView", "tryLoadAd mAppNextNativeAdLoader = " + nativeAdLoader);
        // A null entry means nothing was fetched yet for this type; a non-null entry is used as
        // is, even when empty.
        List<DTSuperOfferWallObject> offers = (List<DTSuperOfferWallObject>)offerCache.get(adType2);
        if(offers == null) {
            nativeAdLoader.setRequestType(placement2);
            nativeAdLoader.requestOffersAsync(new OfferProvider.OfferListener() {
                @Override
                public void onOffersLoaded(ArrayList offerList) {
                    if (offerList != null && offerList.size() > 0) {
                        TZLog.i("ShowcaseAppNextView", "onOfferRequested offerList = " + offerList.size());
                        // The list is stored only when non-empty. For example, with three offers
                        // where the first has no name, showNext drops the first, shows the second
                        // and leaves one cached.
                        offerCache.put(adType2,offerList);
                        showNext();
                    } else {
                        ShowcaseAdListener localListener = listener;
                        if (localListener != null) {
                            localListener.onError("can't load appNext");
                        }
                    }
                }
            });

        } else if(offers.size() > 0){
            showNext();
        } else {
            listener.onError("can't load appNext");
        }
    }

    /**
     * Each call with a view and a current offer confirms the impression again and reports it
     * through onAdExpired, so repeated calls report repeatedly.
     */
    @Override
    public View getView() {
        TZLog.i("ShowcaseAppNextView", "getAdView = " + adView);
        if(adView != null && currentAd != null) {
            nativeAdLoader.confirmImpressionUrl(currentAd.getOfferId());
            listener.onAdExpired(currentAd);
        }
        return adView;
    }

    @Override
    public boolean hasNext() {
        TZLog.i("ShowcaseAppNextView", "hasNext mCurrentAd = " + currentAd);
        return hasCachedOffers();
    }

    @Override
    public boolean showNext() {
        TZLog.i("ShowcaseAppNextView", "showNext");
        // The previous offer is kept so the click handler can fall back to its link.
        previousAd = currentAd;
        currentAd = pickNextAd();
        TZLog.i("ShowcaseAppNextView", "showNext mCurrentAd = " + currentAd);
        if (currentAd != null) {
            makeAdView();
            AdDataUploadManager.getInstance().saveAdToDatabase(System.currentTimeMillis(),
                    getAdType(), getPlacement());
            if(listener != null) {
                listener.onAdReady(currentAd,this);
            }
            return true;
        } else {
            if(listener != null) {
                // When no showable offer remains, the listener gets onNoAd with reason 0 and the
                // old view stays in adView.
                listener.onNoAd(0);
            }
            return false;
        }
    }

    @Override
    public void refreshView() {
        TZLog.i("ShowcaseAppNextView", "useNewView = ");
        // Rebinds the current offer into the view; this does nothing when currentAd is null.
        makeAdView();
    }

    @Override
    public void onTimer(DTTimer timer) {
        TZLog.i("ShowcaseAppNextView", "onTimer");
        // Advances only while the cached list for adType2 is non-empty, so an empty list turns a
        // timer tick into an error callback.
        if (hasNext()) {
            TZLog.d("ShowcaseAppNextView", "onTimer, show next");
            showNext();
        } else {
            if (listener != null) {
                listener.onError("AppNext onTimer");
            }
        }
    }

    /**
     * Takes entries from the head of the cached list, dropping any that fail isAdShowable. Each
     * call removes at least one entry from a non-empty list. The result is null when the list
     * is missing or holds no showable entry.
     */
    public final DTSuperOfferWallObject pickNextAd() {
        DTSuperOfferWallObject ad = null;
        List<DTSuperOfferWallObject> offers = (List<DTSuperOfferWallObject>) offerCache.get(adType2);
        while (offers != null && offers.size() > 0) {
            ad = offers.remove(0);
            if (!isAdShowable(ad)) {
                ad = null;
                continue;
            } else {
                break;
            }
        }
        return ad;
    }

    public boolean hasCachedOffers() {
        List<DTSuperOfferWallObject> offers = (List<DTSuperOfferWallObject>) offerCache.get(adType2);
        if (offers != null && offers.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isAdShowable(DTSuperOfferWallObject ad) {
        // A non-null name is the only requirement, so offers with a missing image, detail or link
        // can still be picked.
        boolean isAdCanShow = ad != null && ad.getName() != null;
        if (isAdCanShow) {
            TZLog.i("ShowcaseAppNextView", "isAdCanBeShow getName = " + ad.getName());
            return true;
        } else{
            return false;
        }
    }

    public void makeAdView() {
        if (currentAd == null) {
            TZLog.i("ShowcaseAppNextView", "makeAdView failed, mCurrentAd = null");
            return;
        }

        TZLog.i("ShowcaseAppNextView", "ShowcaseMultiAdView make view with adtype = " + adType2);
        // 1: banner layout, 2: loading layout, 3: end layout
        switch (adType2) {
            // Any adType2 other than 1, 2 or 3 leaves adView as it was, so for such a type it
            // stays null and no click handler is set.
            case 2:
                adView = makeLoadingView();
                break;
            case 1:
                adView = makeBannerView();
                break;
            case 3:
                adView = makeEndView();
            default:
                break;
        }

        if (adView != null) {
            // Set on every rebuild, replacing the earlier handler when the same view object is
            // reused.
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DTSuperOfferWallObject ad = getCurrentAd(AppNextAdView.this);
                    if(ad == null) {
                        return;
                    }
                    ShowcaseAdListener localListener = listener;
                    if(localListener != null) {
                        localListener.onAdClicked(ad);
                    }

                    // The link comes from currentAd at click time, not from the offer bound when
                    // the handler was attached.
                    Uri uri = null;
                    if (currentAd != null) {
                        uri = Uri.parse(currentAd.getLinkAction());
                    } else if (previousAd != null) {
                        uri = Uri.parse(previousAd.getLinkAction());
                    }
                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        Activity activity = DTApplication.getInstance().getCurrentActivity();
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    private View makeLoadingView() {
        // adView is shared by all three builders; it is reused only if it holds the title, content
        // and install views, otherwise the layout is inflated fresh.
        if (adView == null || !isViewValid(adView)) {
            adView = LayoutInflater.from(context).inflate(
                    R.layout.native_ad_loading, null);
        }
        bindViews(adView);
        return adView;
    }

    private View makeBannerView() {
        TZLog.i("ShowcaseAppNextView", "make4ThBannerView");
        if (adView == null || !isViewValid(adView)) {
            adView = LayoutInflater.from(context).inflate(
                    R.layout.native_ad_banner, null);
        }

        bindViews(adView);
        return adView;
    }

    private View makeEndView() {
        if (adView == null || !isViewValid(adView)) {
            adView = LayoutInflater.from(context).inflate(
                    R.layout.native_ad_end, null);
        }

        bindViews(adView);
        return adView;
    }

    /**
     * Only the title, content and install views are checked; the icon and media views may still be
     * absent.
     */
    public final boolean isViewValid(View view) {
        if (view.findViewById(R.id.tv_title) == null
                || view.findViewById(R.id.tv_content) == null
                || view.findViewById(R.id.btn_install) == null
               ) {
            return false;
        }
        return true;
    }

    /**
     * Reads currentAd without a null check, relying on makeAdView returning early when it is null.
     */
    private void bindViews(final View view) {
        final ImageView iconImage = (ImageView) view.findViewById(R.id.iv_icon);
        final TextView title = (TextView) view.findViewById(R.id.tv_title);
        final TextView content = (TextView) view.findViewById(R.id.tv_content);
        final ImageView mediaImage = (ImageView) view.findViewById(R.id.iv_media);
        final Button install = (Button) view.findViewById(R.id.btn_install);
        final RelativeLayout adChouseLayout = (RelativeLayout) view.findViewById(R.id.layout_ad_choice);
        final TextView social = (TextView) view.findViewById(R.id.tv_social);


        FacebookHeadImageFetcher.loadImage(currentAd.getImageUrl(), iconImage);
        title.setText(currentAd.getName());
        content.setText(currentAd.getDetail());
        // The media image is optional per layout. The second loader is only called when the banner
        // URL is non-null.
        if (mediaImage != null) {
            FacebookHeadImageFetcher.loadImage(currentAd.getBannerImageUrl(), mediaImage);
            if(currentAd.getBannerImageUrl() != null){
                ImageLoaderWrapper.displayImage(currentAd.getBannerImageUrl(), mediaImage);
            }
        }
    }

    /**
     * Static accessors expose the instance's fields and the shared cache to other code.
     */
    public static ShowcaseAdListener getListener(AppNextAdView view){
        return view.listener;
    }

    public static int getShowcaseType(AppNextAdView view){
        return view.adType2;
    }
    public static DTSuperOfferWallObject getCurrentAd(AppNextAdView view){
        return view.currentAd;
    }
    public static DTSuperOfferWallObject getPreviousAd(AppNextAdView view){
        return view.previousAd;
    }
    public static Map getOfferCache(){
        return offerCache;
    }
}
