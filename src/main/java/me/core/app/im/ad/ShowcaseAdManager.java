/*
 * Holds one lazily built manager per ad provider and routes a showcase ad request to the manager
 * that matches a numeric provider type. init must run before requestAdByType. It is guarded by the
 * initialized flag, so only the first call creates and initializes the managers, in a fixed order.
 * requestAdByType stores the placement and passes the chosen manager to showProviderAd.
 * showProviderAd either sets the listener and placement and asks the manager to show the ad, or
 * calls onRequestFailed when there is no activity or no manager. The shared instance comes from
 * SingletonHolder.
 */
package me.core.app.im.ad;

import android.app.Activity;
import android.content.Context;

import ads.PubNativeAdManager;
import ads.appnext.AppNextManager;
import me.syvovik.app.im.log.TZLog;

public class ShowcaseAdManager {
   public AdMobBannerManager admobBannerManager;
   public PubNativeAdManager pubNativeManager;
   public FlurryNativeManager flurryNativeManager;
   public NativeAdManager fbNativeManager;
   public AdMobNativeManager admobNativeManager;
   public AppNextManager appNextManager;
   public int placement;
   /**
    * Set to true before any init step runs, so a later init call does nothing, even if one of the
    * init steps threw.
    */
   public boolean initialized = false;

   public static ShowcaseAdManager getInstance() {
      return SingletonHolder.instance;
   }

   public void init(Context context) {
      if (!this.initialized) {
         this.initialized = true;
         this.initAdmob(context);
         this.initPubnative(context);
         this.initFlurry(context);
         this.initAdmobNative(context);
         this.initFbNative(context);
         this.initMopub(context);
         this.initAppNext(context);
      }

   }

   /**
    * Each init* method creates its manager only while the field is null and then initializes it.
    * Calling one again directly reinitializes the existing object instead of making a new one.
    */
   public void initAdmob(Context context) {
      if (this.admobBannerManager == null) {
         this.admobBannerManager = new AdMobBannerManager(context);
      }

      AdMobBannerManager manager = this.admobBannerManager;
      if (manager != null) {
         manager.initAdRequest();
      }

   }

   public void initAdmobNative(Context context) {
      if (this.admobNativeManager == null) {
         this.admobNativeManager = new AdMobNativeManager(context, 1);
      }

      this.admobNativeManager.init();
   }

   public void initAppNext(Context context) {
      if (this.appNextManager == null) {
         this.appNextManager = new AppNextManager(context, 1);
      }

      AppNextManager manager = this.appNextManager;
      if (manager != null) {
         manager.init();
      }

   }

   public void initFbNative(Context context) {
      if (this.fbNativeManager == null) {
         this.fbNativeManager = new NativeAdManager(context, 1);
      }

      this.fbNativeManager.init();
   }

   public void initFlurry(Context context) {
      if (this.flurryNativeManager == null) {
         this.flurryNativeManager = new FlurryNativeManager(context);
      }

      FlurryNativeManager manager = this.flurryNativeManager;
      if (manager != null) {
         manager.init();
      }

   }

   /**
    * This is empty, so type 112 has no manager. requestAdByType logs for it and reports failure to
    * the listener.
    */
   public void initMopub(Context context) {
   }

   public void initPubnative(Context context) {
      if (this.pubNativeManager == null) {
         this.pubNativeManager = new PubNativeAdManager(context, 1);
      }

      PubNativeAdManager manager = this.pubNativeManager;
      if (manager != null) {
         manager.init();
      }

   }

   /**
    * type selects the manager: 22, 27, 28, 34, 38 and 39 each map to one field, while 112 and
    * every other value fail at once through onRequestFailed. The placement is saved before the
    * switch so that showProviderAd can apply it.
    */
   public void requestAdByType(int type, AdRequestCallback adListener, Activity currentActivity, int placement) {
      this.placement = placement;
      switch (type) {
         case 22:
            TZLog.i("ShowcaseAdManager", "requestAdByType AD_PROVIDER_TYPE_FLURRY_NATIVE");
            this.showProviderAd(this.flurryNativeManager, adListener, currentActivity, type);
            break;
         case 27:
            TZLog.i("ShowcaseAdManager", "requestAdByType AD_PROVIDER_TYPE_PUBNATIVE");
            this.showProviderAd(this.pubNativeManager, adListener, currentActivity, type);
            break;
         case 28:
            TZLog.i("ShowcaseAdManager", "requestAdByType AD_PROVIDER_TYPE_ADMOB");
            this.showProviderAd(this.admobBannerManager, adListener, currentActivity, type);
            break;
         case 34:
            TZLog.i("ShowcaseAdManager", "requestAdByType AD_PROVIDER_TYPE_ADMOB_NATIVE");
            this.showProviderAd(this.admobNativeManager, adListener, currentActivity, type);
            break;
         case 38:
            TZLog.i("ShowcaseAdManager", "requestAdByType AD_PROVIDER_TYPE_APP_NEXT");
            this.showProviderAd(this.appNextManager, adListener, currentActivity, type);
            break;
         case 39:
            TZLog.i("ShowcaseAdManager", "requestAdByType AD_PROVIDER_TYPE_FB_NATIVE");
            this.showProviderAd(this.fbNativeManager, adListener, currentActivity, type);
            break;
         case 112:
            TZLog.i("ShowcaseAdManager", "requestAdByType AD_PROVIDER_TYPE_MOPUB_NATIVE");
            adListener.onRequestFailed(type);
            break;
         default:
            TZLog.i("ShowcaseAdManager", "requestAdByType not support type = " + type);
            adListener.onRequestFailed(type);
      }

   }

   /**
    * Pushes the placement to only three managers, and only to those already created. It leaves the
    * placement field alone, and requestAdByType overwrites that field and applies it on each
    * request.
    */
   public void setPlacement(int placement) {
      FlurryNativeManager flurry = this.flurryNativeManager;
      if (flurry != null) {
         flurry.setPlacement(placement);
      }

      NativeAdManager fbNative = this.fbNativeManager;
      if (fbNative != null) {
         fbNative.setPlacement(placement);
      }

      AdMobNativeManager admobNative = this.admobNativeManager;
      if (admobNative != null) {
         admobNative.setPlacement(placement);
      }

   }

   public void showProviderAd(AdShowController providerAdManager, AdRequestCallback adListener, Activity currentActivity, int type) {
      // A null activity is checked first and logged as an error. Both failure paths call
      // onRequestFailed with the same type, so adListener must not be null.
      if (currentActivity == null) {
         TZLog.e("ShowcaseAdManager", "showaD provider " + type + " currentactivity is null");
         adListener.onRequestFailed(type);
      } else if (providerAdManager == null) {
         adListener.onRequestFailed(type);
      } else {
         // The listener and placement are set before showAd, so the manager reports this request's
         // outcome to this listener with the current placement.
         providerAdManager.setAdListener(adListener);
         providerAdManager.setPlacement(this.placement);
         providerAdManager.showAd(currentActivity);
      }

   }

   /**
    * The JVM creates the instance when SingletonHolder is first initialized, normally through
    * getInstance, and class initialization makes that creation thread-safe.
    */
   public abstract static class SingletonHolder {
      public static ShowcaseAdManager instance = new ShowcaseAdManager();
   }

}
