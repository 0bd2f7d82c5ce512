/*
 * Reorders an offer list when the offer quota for provider type 39 is full. Every other offer
 * keeps its relative order, and clicked offers of that type stay where they were. Among unclicked
 * offers of that type, only the first one is kept, and it is moved to index 4 or to the end. The
 * rest are dropped.
 */
package me.core.app.im.appwall;

import java.util.ArrayList;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.syvovik.app.im.log.TZLog;

public abstract class AppWallOfferAdjuster {

	public static ArrayList adjustOfferWall(ArrayList originalOfferWallObject) {
        // When the input is null or the quota is not full, the same list object is returned
        // unchanged, not a copy.
        ArrayList adjustedAppWallOfferObject = originalOfferWallObject;
        
        if (originalOfferWallObject != null) {
        	// 39 is the Facebook ad provider type
        	if (AdConfig.getInstance().isOfferQuotaFull(39)) {
        		adjustedAppWallOfferObject = new ArrayList();
                DTSuperOfferWallObject exceptOne = null;
                
                int offerCount = originalOfferWallObject.size();
                
                for (int i = 0; i < offerCount; i++) {
                	DTSuperOfferWallObject offer = (DTSuperOfferWallObject) originalOfferWallObject.get(i);
                	if(offer.getAdProviderType() == 39 && offer.getClickedTime() == 0) {
                		if (exceptOne == null) {
                			TZLog.i("AppWallManager", "adjustOfferWall one facebookoffer = " + offer);
                			exceptOne = offer;
                		}
                	} else {
                		adjustedAppWallOfferObject.add(offer);
                	}
                }
                
                if (exceptOne != null) {
                	TZLog.i("AppWallManager", "adjustOfferWall appwall offer size = " + adjustedAppWallOfferObject.size());
                	// Example: with 6 other offers, the kept one goes to index 4 and becomes the
                	// fifth entry. With exactly 4 others, add(4) appends it. With 3 others, it is
                	// appended at index 3.
                	if (adjustedAppWallOfferObject.size() >= 4) {
                		adjustedAppWallOfferObject.add(4, exceptOne);
                	} else {
                		adjustedAppWallOfferObject.add(exceptOne);
                	}
                }
        		
        	} else {
        		TZLog.i("AppWallManager", "adjustOfferWall not contain facebook");
        	}
        } else {
        	TZLog.i("AppWallManager", "originalOfferWallObject is null");
        }
        
        return adjustedAppWallOfferObject;
	}
	
}
