/*
 * Specializes the app wall as a lazily built single instance with placement 13 and its own log
 * tag. Preparing the wall stops early and only sends an analytics event when
 * AdUtils.hasAdCategoryConfig() is true; otherwise the base class does the work. Refreshing offers
 * asks a single provider, and only when CommonConfig allows that provider type.
 */
package me.core.app.im.appwall;

import app.ad.util.AdUtils;
import app.stats.GaTracker;
import me.core.app.im.ad.CommonConfig;
import me.syvovik.app.im.log.TZLog;

public class AppWallInsert extends AppWall {
    
    public abstract static class AppWallInsertHolder {
    	public final static AppWallInsert instance = new AppWallInsert();
    	
    	public static AppWallInsert getInstance() {
    		return instance;
    	}
    	
    }
    
    public AppWallInsert() {
    	super();
    	setPlacement(13);
    	logTag = "AppWallInsertSOW";
    }
    
    public static AppWallInsert getInstance3() {
    	return AppWallInsertHolder.getInstance();
    }
    
    @Override
	public void prepareOfferWall2() {
		// When this check is true, nothing is prepared for this placement and only the event is
		// sent.
		if (AdUtils.hasAdCategoryConfig()) {
			GaTracker.getInstance().sendWatchVideo("black_user", "appwall_insert_in_black","", 0);
			return;
		} else {
			super.prepareOfferWall2();
		}
	}
    
    @Override
	public void requestOffersFromAllProviders() {
		// If the provider type is not allowed, no request is made and only an error is logged.
		TZLog.i(logTag, "begin requestOffersFromAllProviders");
		// 27 is the PubNative ad provider type
		if (CommonConfig.canShowInstallOffer(27)) {
			TZLog.i(logTag, "begin requestPubnativeOffers  "); 
			requestOffers(PubNativeOfferProvider.getInstance());
		} else {
			TZLog.e(logTag, "requestOffersFromAllProviders PubNative is not supported");
		}
		TZLog.i(logTag, "end requestOffersFromAllProviders totalOfferProviderCount " + totalOfferProviderCount); 
	}

}
