/*
 * Runs a sequential native ad waterfall on a process-wide singleton: start stores the type list,
 * callback and a weak context, then preloadNextAd requests one ad type at a time through
 * preloadAdWithAdType. Types 34 and 39 go to the shared AdMob and Facebook loaders. A load error
 * is reported and triggers the next type, while a success is reported and ends the chain.
 * getCachedNativeAd separately pulls an already cached ad from those same loaders, which exist
 * only after preloadAdWithAdType has created them.
 */
package app.ad.loader;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import ads3.AdmobNativeData;
import ads3.FacebookNativeData;
import ads3.NativeAdData;
import app.ad.admob.AdEventListener;
import app.ad.admob.AdMobNativeAdLoader;
import app.ad.facebook.FbNativeAdLoader;
import app.ad.facebook.NativeAdCallback;
import me.syvovik.app.im.log.TZLog;

public class NativeAdLoader {
    public AdMobNativeAdLoader admobAd = null;
    public FbNativeAdLoader fbAd = null;

    /**
     * Held weakly so the singleton does not keep the caller's context alive; once it is cleared,
     * preloadAdWithAdType returns without any callback.
     */
    public WeakReference contextRef = null;
    public List adList;
    /**
     * Position of the next entry in adList to request, not the one in flight; start resets it to
     * 0.
     */
    public int index = 0;
    /**
     * Cleared by stop(), but checked only before the next request, so a load already in progress
     * still reports to the callback.
     */
    public boolean alive = false;
    public NativeAdLoadCallback callback;

    public static NativeAdLoader getInstance() {
        return InstanceHolder.getInstance();
    }

    public abstract static class InstanceHolder {
        public static NativeAdLoader instance = new NativeAdLoader();

        public static NativeAdLoader getInstance() {
            return instance;
        }
    }

    public void stop() {
        alive = false;
    }

    /**
     * Returns the first ad already cached by a loader, walking adList in order and handling only
     * types 34 and 39. Other types, and loaders never created by preloadAdWithAdType, are skipped,
     * and null means nothing was found. Example: for [39, 34] with only an AdMob ad cached, the 39
     * branch finds no ad and breaks, then the 34 branch returns it.
     */
    public NativeAdData getCachedNativeAd(List adList) {
        TZLog.i("NativeAdLoader", "getNativeAdDataFromCachedAd");
        for (Integer adType : (List<Integer>) adList) {
            switch (adType) {
                case 34:
                    if (admobAd != null) {
                        NativeAd admobNativeAd = admobAd.getNextAd();
                        if (admobNativeAd != null) {
                            final AdmobNativeData admobData = new AdmobNativeData(admobNativeAd, 34);
                            //处理admob点击事件
                            admobAd.setListener(new AdEventListener() {
                                @Override
                                public void onAdLoaded(NativeAd adData) {

                                }

                                @Override
                                public void onAdImpression(NativeAd adData) {

                                }

                                @Override
                                public void onAdClicked() {
                                    if (admobData != null) {
                                        admobData.notifyClicked(34);
                                    }
                                }

                                @Override
                                public void onAdLoadError(String error) {

                                }
                            });
                            TZLog.i("NativeAdLoader", "getNativeAdDataFromCachedAd load am success");
                            return admobData;
                        }
                    }
                    break;
                case 39:
                    if (fbAd != null) {
                        com.facebook.ads.NativeAd fbNativeAd = fbAd.getNextAd();
                        if (fbNativeAd != null) {
                            TZLog.i("NativeAdLoader", "getNativeAdDataFromCachedAd load fb success");
                            return new FacebookNativeData(fbNativeAd, 39);
                        }
                    }
                    break;

            }
        }
        return null;
    }

    /**
     * Begins a new run and must come before preloadNextAd, which reads adList without a null
     * check, so a null list fails there.
     */
    public void start(Context context, List adList, NativeAdLoadCallback callback) {
        alive = true;
        contextRef = new WeakReference(context);
        this.callback = callback;
        this.adList = adList;
        this.index = 0;
        preloadNextAd();
    }

    /**
     * It is re-entered only from the error paths below, so the first successful load ends the
     * chain. onAllLoaded is reached only when every type has failed or was unknown.
     */
    public final void preloadNextAd() {
        TZLog.i("NativeAdLoader", "yxw test end preloadNextAd currentIndex = " + index + " mAdList = " + Arrays.toString(adList.toArray()));
        // The alive check sits inside this branch, so after stop() an exhausted list still fires
        // onAllLoaded while an unfinished one returns silently.
        if (index < adList.size()) {
            //check if we are alive
            if (!alive) {
                TZLog.i("NativeAdLoader", "preloadNextAd is not alive, return");
                return;
            }
            int adType = (int) adList.get(index);
            index++;
            // Every request in the waterfall uses the same timeout of 2000, passed unchanged to
            // the provider loader.
            preloadAdWithAdType(adType, 2000);
        } else {
            if (callback != null) {
                callback.onAllLoaded();
            }
        }
    }

    public void preloadAdWithAdType(int adType, int timeout) {
        // Without a context nothing is requested and index is not advanced, so this run never
        // reaches onAllLoaded.
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        final Context context = (Context) contextRef.get();
        TZLog.i("NativeAdLoader", "yxw test end nativeAdloader preloadAdWithAdType adType = " + adType);

        switch (adType) {
            case 34:
                // The shared AdMob loader is fetched and initialised on the first 34 request and
                // reused after that.
                if (admobAd == null) {
                    admobAd = AdMobNativeAdLoader.shared();
                    admobAd.init(context);
                }
                final int finalAdType = adType;
                AdEventListener admobListener = new AdEventListener() {
                    // Set only on a successful load while a callback is present; clicks before
                    // that, or with no callback, are not forwarded.
                    public AdmobNativeData nativeData = null;
                    @Override
                    public void onAdLoaded(NativeAd adData) {
                        TZLog.i("NativeAdLoader", "yxw test end nativeAdloader preloadAdWithAdType am load success");
                        if (callback != null) {
                            nativeData = new AdmobNativeData(adData, finalAdType);
                            callback.onAdLoaded(finalAdType, nativeData);
                        }
                    }

                    @Override
                    public void onAdImpression(NativeAd adData) {

                    }

                    @Override
                    public void onAdClicked() {
                        TZLog.i("NativeAdLoader", "preloadAdWithAdType am onAdClicked");
                        if (nativeData != null) {
                            nativeData.notifyClicked(finalAdType);
                        }
                    }

                    @Override
                    public void onAdLoadError(String error) {
                        TZLog.i("NativeAdLoader", "yxw test end nativeAdloader preloadAdWithAdType am load error");
                        if (callback != null) {
                            callback.onAdLoadError(finalAdType);
                        }
                        // A failure moves on to the next type in the list; the success path above
                        // does not.
                        preloadNextAd();
                    }
                };

                admobAd.getNextAdWithListener(admobListener, timeout);
                break;
            case 39:
                if (fbAd == null) {
                    fbAd = FbNativeAdLoader.getInstance();
                    fbAd.start(context);
                }
                final int finalAdType1 = adType;
                NativeAdCallback nativeAdCallback = new NativeAdCallback() {
                    @Override
                    public void onNativeAdReady(com.facebook.ads.NativeAd nativeAd) {
                        TZLog.i("NativeAdLoader", "yxw test end nativeAdloader preloadAdWithAdType fb load success");
                        if (callback != null) {
                            callback.onAdLoaded(finalAdType1, new FacebookNativeData(nativeAd, finalAdType1));
                        }
                    }

                    @Override
                    public void onAdLoadError(String error) {
                        TZLog.i("NativeAdLoader", "yxw test end nativeAdloader preloadAdWithAdType fb load error");
                        if (callback != null) {
                            callback.onAdLoadError(finalAdType1);
                        }
                        preloadNextAd();
                    }
                };
                fbAd.deliverNextAd(nativeAdCallback, timeout);
                break;
            // Unknown types are reported as errors and skipped at once. Example: [7, 39] reports 7
            // and immediately requests 39.
            default:
                TZLog.i("NativeAdLoader", "Can't parse this ad type");
                if (callback != null) {
                    callback.onAdLoadError(adType);
                }
                preloadNextAd();
        }
    }
}
