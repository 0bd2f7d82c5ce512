/*
 * Base class for offer sources: subclasses supply buildRequestUrl and parseResponse. requestOffers
 * returns a copy of the cache while it is fresh. Otherwise it runs a blocking HTTP GET and caches
 * non-empty results with a nanoTime stamp. requestOffersAsync runs that work on the app's
 * AsyncTask and reports to a listener. Separately, each offer id can carry a batch of impression
 * beacon URLs. confirmImpressionUrl sends a batch at most once at a time, using two maps to mark
 * offers as in flight or confirmed.
 */
package me.core.app.im.appwall;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import me.core.app.im.adinterface.AdProviderType;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.Global;
import me.syvovik.app.im.log.TZLog;

import okhttp3.Call;

public abstract class OfferProvider {
	
    public String logTag = "OfferProvider";
	
    public int adProviderType;
    
    public String adProviderName;

    /**
     * Maps an offer id to its ImpressionRecord, and a new record for the same id replaces the old
     * one.
     */
    public HashMap impressionUrlMap;
    
    /**
     * Stays null until the first setCachedOffers, and callers of getCachedOffers may receive that
     * null.
     */
    public ArrayList cachedOffers;

    public int requestType;
    public int cacheExpirySeconds;
    /**
     * Only requestOffers sets this, after a non-empty result; it stays 0 before that.
     */
    public long cacheTimeNanos;

    /**
     * Offer ids whose whole beacon batch succeeded stay here until clearImpressedOffers.
     * impressioningOffers holds ids with a batch in flight.
     */
    public HashMap impressedOffers;
    public HashMap impressioningOffers;
    
    public OfferProvider(int adProviderType) {
    	impressionUrlMap = new HashMap();
    	// 26 is the request type for the app wall
    	requestType = 26;
    	cacheExpirySeconds = 15 * 60;
    	cacheTimeNanos = 0;
    	impressedOffers = new HashMap();
    	impressioningOffers = new HashMap();
    	this.adProviderType = adProviderType;
    	// The log tag is rebuilt from the provider name, replacing the default set on the field.
    	adProviderName = AdProviderType.getName(adProviderType);
    	logTag = adProviderName + "-OfferProvider";
    }
	
	
	
	public void addImpressionUrls(String offerId, ImpressionRecord impressionRecord) {
		TZLog.d(logTag, "addOfferImpressionUrl offerId " + offerId);
		impressionUrlMap.put(offerId, impressionRecord);
	}
	
	public void clearCachedOffers() {
		if (cachedOffers != null) {
			cachedOffers.clear();
		}
	}
	
	public void clearImpressedOffers() {
		impressedOffers.clear();
	}
	

	public void confirmImpressionUrl(final String offerId) {
		TZLog.i(logTag, "confirmImpressionUrl offerId " + offerId + " adProvider " + adProviderName);
		final ImpressionRecord impressionRecord = (ImpressionRecord) impressionUrlMap.get(offerId);
		if (impressionRecord != null) {
			// A confirmed offer is never sent again. A failed offer is removed from the in-flight
			// map, so a later call retries the whole batch.
			if (isImpressioned(offerId)) {
				TZLog.i(logTag, "confirmImpressionUrl offer's url " + offerId + " is impressioned");
				return;
			} else if (isImpressioning(offerId)) {
				TZLog.i(logTag, "confirmImpressionUrl offer's ulr " + offerId + " is impressioning");
				return;
			} else {
				// Marked before sending, so repeat calls do not send the same beacons again while
				// a batch is out. Each batch counts its successes from 0.
				impressioningOffers.put(offerId, true);
				impressionRecord.beaconedCount = 0;
			}
			
			// A one-element array lets all callbacks of this batch share a flag. After the first
			// failure, later responses and errors in the same batch are ignored, so a partial
			// success cannot confirm the offer.
			final boolean[] batchFailed = new boolean[1];
			// If the URL list is empty, nothing is sent and the offer stays marked as in flight.
			for (int i = 0; i < impressionRecord.impressionUrls.size(); i++) {
				String url = (String) impressionRecord.impressionUrls.get(i);
				OkHttpUtils.get().url(url).build().execute(new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						if (batchFailed[0]) {
							return;
						}
						impressionRecord.beaconedCount++;
						TZLog.i(logTag, "onResponse beaconedCount " + impressionRecord.beaconedCount + " beaconUrlList size "
								+ impressionRecord.impressionUrls.size());
						// Example: with 3 URLs, the third success brings beaconedCount to 3, which
						// is at least 3, so the offer is confirmed.
						if (impressionRecord.beaconedCount >= impressionRecord.impressionUrls.size()) {
							markImpressionConfirmed(offerId);
						}
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						TZLog.e(
								logTag,
								"confirmImpressionUrl onError beaconded count "
										+ impressionRecord.beaconedCount
										+ " e = "
										+ org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
						if (batchFailed[0]) {
							return;
						}
						batchFailed[0] = true;
						markImpressionFailed(offerId);
						impressionRecord.beaconedCount = 0;
					}
				});
			}
		} else {
			TZLog.i(logTag, "confirmImpressionUrl can't find confirm impressionUrl offerId " + offerId);
			return;
		}
	}
	
	public ArrayList getCachedOffers() {
		return cachedOffers;
	}
	
	public int getAdProviderType() {
		return adProviderType;
	}
	
	public int getRequestType() {
		return requestType;
	}
	
	public void markImpressionFailed(String offerId) {
		TZLog.i(logTag, "handleConfirmImpressUrlFailed offerId " + offerId);
		impressioningOffers.remove(offerId);
	}

	public void markImpressionConfirmed(String offerId) {
		TZLog.i(logTag, "handleConfirmImpressionUrl offerId " + offerId);
		impressedOffers.put(offerId, true);
		impressioningOffers.remove(offerId);
	}
	
	public final boolean isCacheExpired() {
		long nanosAge = System.nanoTime() - cacheTimeNanos;
		// Integer division drops the fraction. With the 900-second default, an age of 900.9 s
		// becomes 900, which is not more than 900, so the cache expires only from 901 s on.
		long cacheAge = nanosAge / (1000 * 1000 * 1000);
		boolean cacheExpired = cacheAge > cacheExpirySeconds;
		
		TZLog.i(logTag, "isCacheExpired " + cacheExpired);
		return cacheExpired;
	}
	
	public boolean isImpressioned(String offerId) {
		return impressedOffers.get(offerId) != null;
	}
	
	public final boolean isImpressioning(String offerId) {
		return impressioningOffers.get(offerId) != null;
	}
	
	public boolean needRequestOffer() {
		// A null or empty cache always triggers a request, whatever its age.
		if (cachedOffers == null || cachedOffers.size() == 0) {
			TZLog.i(logTag, "needRequestOffer cached offer list is empty");
			return true; 
		} else {
			return isCacheExpired();
		}
	}


	public ArrayList requestOffers() {
        if (!needRequestOffer()) {
            TZLog.i(logTag, "requestOffers use cached offer ");            
            // Returns a copy, so callers can change the list without touching the cache.
            return new ArrayList(cachedOffers);
        }

        ArrayList offerList = null;
        String url = buildRequestUrl();
		
        try {
			// This call blocks on the network. requestOffersAsync reaches it through
			// fetchOffersInBackground.
			String response = OkHttpUtils.get().url(url).build().connTimeOut(Global.TimeOutSmall).readTimeOut(Global.TimeOutSmall).execute().body().string();
			offerList = parseResponse(response);
			// A null or empty parse result keeps the previous cache and timestamp, but it is still
			// returned to the caller.
			if (offerList != null && offerList.size() > 0) {
	            cacheTimeNanos = System.nanoTime();
	            setCachedOffers(offerList);
	        }
		} catch (Exception e) {
			// On an exception before parsing finishes, offerList stays null and null is returned.
			String exceptionDetail = org.apache.commons.lang.exception.ExceptionUtils.getMessage(e);
			TZLog.e(logTag, "request offer exception " + exceptionDetail);
		}
        
        return offerList;
	}
	
	public void requestOffersAsync(final OfferListener listener) {
		TZLog.i(logTag, "Begin requestOffersAsync ");
		if (!needRequestOffer()) {
			TZLog.i(logTag, "requestOffersAsync don't need request offers");
			// The listener must not be null on this path, and it receives the cache itself, not a
			// copy.
			listener.onOffersLoaded(cachedOffers);
			return;
		}
		fetchOffersInBackground(listener);

	}
	
	public void fetchOffersInBackground(final OfferListener listener) {
		new AsyncTask<Void, Void, ArrayList>() {

			@Override
			protected ArrayList doInBackground(Void... params) {
				// Returns the copy or fresh list from requestOffers, or null on failure, and
				// onPostExecute passes that result to the listener.
				return requestOffers();
			}

			@Override
			protected void onPostExecute(ArrayList result) {
				TZLog.i(logTag,
						"requestOffersAsync onPostExecute result "
								+ (result == null ? 0 : result.size()));
				if (listener != null) {
					listener.onOffersLoaded(result);
				}
                
			}
		}.execute();
	}
	
	public abstract String buildRequestUrl();

	public abstract ArrayList parseResponse(String resonse);
	
	public void setCacheExpirySeconds(int cacheExpirySeconds) {
		this.cacheExpirySeconds = cacheExpirySeconds;
	}

	/**
	 * Only the reference is stored; cacheTimeNanos is not changed here.
	 */
	public void setCachedOffers(ArrayList cachedOffers) {
		this.cachedOffers = cachedOffers;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}



	public interface OfferListener {
		void onOffersLoaded(ArrayList result);
	}

}
