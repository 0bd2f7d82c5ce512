/*
 * Runs on the manager's main handler after an offer-list pass. When that pass had no input offers
 * and the AppConfig flag is on, it hands the cached supersonic offers to the manager and chooses
 * the refresh interval.
 */
package me.core.app.im.superofferwall;

import java.util.List;

import app.stats.GaTracker;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.util.DTSystemContext;
import me.syvovik.app.im.log.TZLog;

public class CachedOfferListRunnable implements Runnable{
	public final List cachedOffers;
	public final GenerateOfferListRunnable outer;
	
	public CachedOfferListRunnable(GenerateOfferListRunnable out,
							final List offers){
		outer = out;
		this.cachedOffers = offers;
		
	}
	@Override
	public void run() {
		// Starts from 900 seconds, which stays unless the branch below finds no cached offers and
		// lowers it to 300.
		outer.mgr.refreshIntervalSeconds = 900;
		if (outer.inputOffers.size() == 0 && AppConfig.getInstance().isEnabledByDefault()) {
			TZLog.i("superofferwall", " Set cahced supersonic offer list  size = " + (cachedOffers == null ? 0 : cachedOffers.size()));
			if(cachedOffers!=null&&cachedOffers.size()>0){
				// nanoTime is monotonic, so this stamp is only good for measuring elapsed time,
				// not as a wall-clock date.
				outer.mgr.supersonicOfferCacheTime = System.nanoTime();
				outer.mgr.setSupersonicOfferList(cachedOffers);
			}else{
				// no cached supersonic offers: fall back to the shorter refresh interval
				outer.mgr.refreshIntervalSeconds = 300;
				GaTracker.getInstance().sendEvent("super_offerwall",
						"generate_offerlist_no_supersonic_offer",
						String.valueOf(DTSystemContext.getCountryCode()), 0L);
			}
			
		}
	}

	

}
