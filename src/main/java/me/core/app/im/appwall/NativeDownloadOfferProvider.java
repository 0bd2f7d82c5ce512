/*
 * Adapts a NativeDownloadAdLoader to the OfferProvider flow, so offers come from the loader
 * instead of an HTTP request. The async path (requestOffersAsync, then fetchOffersInBackground)
 * asks the loader for adCount ads and converts them to offer objects. The result is stored as the
 * cached offers and handed to the listener. The URL, parse and synchronous request methods return
 * empty values, so offers arrive only through the listener. Each converted offer's source ad info
 * is kept by offer id for getNativeAdInfo.
 */
package me.core.app.im.appwall;

import com.core.adlibrary.ad.loader.base.DownloadNativeAdInfo;
import com.core.adlibrary.ad.loader.base.DownloadNativeAdLoaderListener;
import com.core.adlibrary.ad.loader.base.NativeDownloadAdLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import me.core.app.im.adinterface.AdProviderType;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.syvovik.app.im.log.TZLog;

public class NativeDownloadOfferProvider extends OfferProvider {
	
	public NativeDownloadAdLoader adLoader;
	public int adCount;
	
	public ConcurrentHashMap<String, DownloadNativeAdInfo> nativeAdInfos = new ConcurrentHashMap<String, DownloadNativeAdInfo>();
	
	public NativeDownloadOfferProvider(NativeDownloadAdLoader adLoader, int adCount, int adProviderType) {
		super(adProviderType);
		this.adLoader = adLoader;
		this.adCount = adCount;
		// This shortens the base 15-minute expiry to 60 seconds.
		setCacheExpirySeconds(60);
	}

	@Override
	public void fetchOffersInBackground(final OfferListener listener) {
		adLoader.getNextAdWithListener(new DownloadNativeAdLoaderListener() {

			@Override
			public void onAdLoadSuccess(List nativeAdInfoList) {
				// The conversion runs even with a null listener, which fills nativeAdInfos. The
				// cache is replaced only when there is a listener and the conversion gave at least
				// one offer; otherwise the previous cache is reported.
				if (nativeAdInfoList != null && nativeAdInfoList.size() > 0) {
					TZLog.i(logTag, " onAdLoadSuccess nativeAdInfo size " + nativeAdInfoList.size());
					ArrayList offers = convertNativeAdInfoListToOffers(nativeAdInfoList);
					if (listener != null) {
						if (offers != null && offers.size() > 0) {
							TZLog.i(logTag, " doRequestOffersAsync size " + offers.size());
							setCachedOffers(offers);
						} else {
							TZLog.i(logTag, " doRequestOffersAsync size is 0");
						}
						listener.onOffersLoaded(getCachedOffers());
					}
				} else {
					TZLog.i(logTag, " onAdLoadSuccess nativeAdInfo size is 0");
					// An empty or null load clears the cache to a new empty list, even when no
					// listener is set.
					setCachedOffers(new ArrayList());
					if (listener != null) {
						listener.onOffersLoaded(getCachedOffers());
					}
				}
			}

			@Override
			public void onAdLoadError(String error) {
				// An error leaves the cache as it is and reports it, and that cache may still be
				// null before the first load.
				TZLog.i(logTag, "doRequestOffersAsync onAdLoadError " + error + " adProviderType " + AdProviderType.getName(getAdProviderType()));
       			if (listener != null) {
       				listener.onOffersLoaded(getCachedOffers());
       			}
				
			}

		}, 5000, adCount);
	}

	@Override
	public String buildRequestUrl() {
		return "";
	}

	@Override
	public ArrayList parseResponse(String response) {
		return new ArrayList();
	}

	/**
	 * Synchronous callers always get an empty list, because loaded offers arrive only through the
	 * listener callbacks.
	 */
	@Override
	public ArrayList requestOffers() {
		return new ArrayList();
	}
	
	public ArrayList convertNativeAdInfoListToOffers(List<DownloadNativeAdInfo> nativeAdInfos) {

		ArrayList offers = new ArrayList();
		if (nativeAdInfos != null && nativeAdInfos.size() > 0) {
			TZLog.i(logTag, "convertNativeAdInfoListToOfferList " + nativeAdInfos.size());
			for (int i = 0; i < nativeAdInfos.size(); i++) {
				DownloadNativeAdInfo nativeAdInfo = nativeAdInfos.get(i);

				DTSuperOfferWallObject offer = new DTSuperOfferWallObject();
				String name = SuperOfferwallUtils
						.normalizeOfferName(nativeAdInfo.title);
				offer.setName(nativeAdInfo.title);
				offer.setMd5Name(SuperOfferwallUtils.computeMd5(name));
				offer.setPackageName(nativeAdInfo.packageName);
				offer.setDetail(nativeAdInfo.summary);
				// The offer id is the MD5 of the normalized title, so two ads with the same
				// normalized title share an id. The later ad replaces the earlier one in
				// nativeAdInfos.
				offer.setOfferId(offer.getMd5Name());

				offer.setImageUrl(nativeAdInfo.logo);
				offer.setBannerImageUrl(nativeAdInfo.bigImage);
				offer.setOffertype(nativeAdInfo.offerType);
				offer.setAdProviderType(getAdProviderType());
				offer.setOfferFree(true);
				offer.setCompletedOffer(false);
				offer.setRepeatOffer(false);
				offer.setClickedTime(0);

				offer.setLinkAction("");
				offer.setSource(nativeAdInfo.source);
				offer.setCallToAction(nativeAdInfo.callToAction);
				// Every offer from this provider gets the same fixed reward of "20".
				offer.setReward("20");

				offers.add(offer);
				TZLog.i(logTag, "flurry test set add getOfferId = " + offer.getOfferId());
				TZLog.i(logTag, "convertNativeAdInfoListToOfferList name "
						+ offer.getName() + " detail " + offer.getDetail()
						+ " imageUrl " + offer.getImageUrl());

				// Entries are only added or replaced here. This map is what getNativeAdInfo reads
				// for an offer id.
				this.nativeAdInfos.put(offer.getOfferId(), nativeAdInfo);
			}
		}
		return offers;

	}
	
	public DownloadNativeAdInfo getNativeAdInfo(String offerId) {
		return nativeAdInfos.get(offerId);
	}

}
