/*
 * Supplies app-wall offers for provider type 38 from a JSON HTTP endpoint through the
 * OfferProvider request flow. buildRequestUrl adds the app id, the advertising id when one is
 * known, and an offer count taken from config by request type. parseResponse turns the "apps"
 * array into offer objects and records how many offers were asked for. needRequestOffer uses that
 * number to force a new fetch when the configured count grows. Each parsed offer also gets a
 * tracking link and registers one impression URL with the base class.
 */
package me.core.app.im.appwall;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.UUID;

import apptype.UrlConstants;
import me.core.app.im.ad.AdManager;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.NumberUtils;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppnextOfferProvider extends OfferProvider {
    
	/**
	 * Holds the offer count in use at the last non-empty parse. It is 0 until then, and 0 turns
	 * off the growth check in needRequestOffer.
	 */
	public int lastRequestAdCount;
    
    public abstract static class AppnextOfferProviderHolder {
    	public final static AppnextOfferProvider instance = new AppnextOfferProvider();
    	
    	public static AppnextOfferProvider getInstance() {
    		return instance;
    	}
    }
    
    public static AppnextOfferProvider getInstance() {
    	return AppnextOfferProviderHolder.getInstance();
    }
    
    public AppnextOfferProvider() {
    	// 38 is the Appnext ad provider type
    	super(38);
    }

    @Override
	public String buildRequestUrl() {
		StringBuffer appendStrBuff = new StringBuffer("https://admin.appnext.com/offerWallApi.aspx?pimp=1&tid=API");
		appendStrBuff.append("&id="); 
        appendStrBuff.append(UrlConstants.APPNEXT_ID);
        AdvertisingIdClient.Info gadInfo = DtUtil.getGADInfo();
        // If no advertising id is available, the parameter is left out and the request still goes
        // ahead.
        if(gadInfo != null && gadInfo.getId() != null) {
        	appendStrBuff.append("&Advertising_ID=");
        	appendStrBuff.append(gadInfo.getId());
        } else {
        	TZLog.e(logTag, "makeRequestUrl advertising id is empty");
        }
        // The count is read from config each time the URL is built, so config changes take effect
        // on the next request.
        appendStrBuff.append("&cnt=" + getRequestOfferCount());

        String url = appendStrBuff.toString();
		TZLog.i(logTag, "requestOffers url = " + url);
		return url;
	}
    
    @Override
    public boolean needRequestOffer() {
    	int needRequestAdCount = getRequestOfferCount();
    	TZLog.i(logTag, "needRequestOffer lastRequestAdCount " + lastRequestAdCount + " needRequestAdCount " + needRequestAdCount);
    	// Example: lastRequestAdCount is 10 and the config now says 20, so this returns true even
    	// if the cache is fresh. A config of 10 or 5 falls through to the base cache check.
    	if (lastRequestAdCount != 0 && needRequestAdCount > lastRequestAdCount) {
    		return true;
    	} else {
    		return super.needRequestOffer();
    	}
    }

	@Override
	public ArrayList parseResponse(String response) {
		TZLog.d(logTag, "readOffersFromResponse response " + response);
		// A null or empty response returns null and leaves lastRequestAdCount alone. The base
		// requestOffers then keeps its old cache.
		if (!TextUtils.isEmpty(response)) {
			ArrayList result = convertResponseToOffers(response);
			// This is updated even when convertResponseToOffers returned an empty list after a
			// parse error.
			lastRequestAdCount = getRequestOfferCount();
			return result;
		} else {
			 TZLog.e(logTag,"readOffersFromResponse response is null");
			 return null;
		}
	}

	public final ArrayList convertResponseToOffers(String responseStr) {

        ArrayList appWallOfferList= new ArrayList();
		
		// Unlike parseResponse, this returns an empty list for null, never null.
		if(responseStr == null){
			TZLog.e(logTag, "convertAppnextResponseToOffers appnextResponse is null");
			return appWallOfferList;
		}
		
		// Any exception, such as a missing key read with getString, ends the loop. Offers added
		// before the failure, and their impression URLs, are kept and returned.
		try {
			JSONObject reponse = new JSONObject(responseStr);
			JSONArray appsJSONArry = reponse.optJSONArray("apps");
			JSONObject appObject = null;
			if(appsJSONArry != null){
				
				for(int i = 0; i < appsJSONArry.length(); i++){
					appObject = appsJSONArry.getJSONObject(i);
					
					@SuppressWarnings("unused")
					String supportedVersionStr = appObject.optString("supportedVersion");
					@SuppressWarnings("unused")
					String targetDeviceStr = appObject.optString("targetedDevices");
					@SuppressWarnings("unused")
					String targetedOSver = appObject.optString("targetedOSver");
					
					DTSuperOfferWallObject appWallOffer = new DTSuperOfferWallObject();
					
					
					String appNextTitle = appObject.getString("title");
					String name = SuperOfferwallUtils.normalizeOfferName(appNextTitle);
					// The MD5 is taken from the normalized name, while the displayed name keeps
					// the raw title.
					String md5Name = SuperOfferwallUtils.computeMd5(name);
					
					appWallOffer.setName(appNextTitle);
					appWallOffer.setMd5Name(md5Name);
					
					String appNextOfferId = appObject.getString("bannerId");
					appWallOffer.setOfferId(appNextOfferId);
					
					String appNextDetail = appObject.getString("desc");
					appWallOffer.setDetail(appNextDetail);
					
					String packageName = appObject.getString("androidPackage");
					appWallOffer.setPackageName(packageName);
					
					appWallOffer.setAdProviderType(getAdProviderType());
					
					appWallOffer.setOffertype(1);
					
					appWallOffer.setOfferFree(true);
					
					appWallOffer.setCompletedOffer(false);
					
					appWallOffer.setRepeatOffer(false);
					
					appWallOffer.setClickedTime(0);
					
					String appNextRate = appObject.getString("revenueRate");
					
					// The revenue rate string is parsed to a float and turned into credits by
					// DtUtil.currencyToCredits. The reward is stored as the float's text form, so
					// a value of 2.0f becomes "2.0".
					float cpiCurrency = NumberUtils.parseFloat(appNextRate);
					float appnextReward = DtUtil.currencyToCredits(cpiCurrency);
					
					appWallOffer.setReward(String.valueOf(appnextReward));
					
					String appNextHigImgUrl = appObject.getString("urlImg");
					String appNextLowImgUrl = appObject.getString("urlImgWide");
					
					appWallOffer.setImageUrl(appNextHigImgUrl);
					appWallOffer.setBannerImageUrl(appNextLowImgUrl);
					
					// A fresh random key for every offer is passed to the postback builder along
					// with the offer fields.
					String uniqueKey = UUID.randomUUID().toString();
					TZLog.i(logTag," uniqueKey = " + uniqueKey);
					PostbackUrlBuilder urlBuilder = new PostbackUrlBuilder("appnext", AdManager.getAdUserId(), appWallOffer.getMd5Name(), uniqueKey, name, appWallOffer.getOfferId(), appnextReward, appWallOffer.getOffertype());
					String userToken = urlBuilder.build();
					
					String appNextHref = appObject.getString("urlApp");
					TZLog.i(logTag, "Custom url data " + userToken);
					StringBuffer appendStrBuff = new StringBuffer();
					appendStrBuff.append(userToken);
					
					AdvertisingIdClient.Info gadInfo = DtUtil.getGADInfo();
		        	// deviceid is added only for a non-empty advertising id, while userip is
		        	// always added.
		        	if(gadInfo != null && !org.apache.commons.lang.StringUtils.isEmpty(gadInfo.getId())) {
		        		appendStrBuff.append("&deviceid=");
		        		appendStrBuff.append(gadInfo.getId());
		        	}
		        	appendStrBuff.append("&userip=").append(DtAppInfo.getInstance().getClientIp());
					String customDataEncoded = appendStrBuff.toString();
					TZLog.d(logTag,"postbackValue " + customDataEncoded);
					StringBuffer linkActionSBuf = new StringBuffer(appNextHref); 
					// The token and its added parameters are encoded as one value with Uri.encode,
					// so their & and = characters survive. The result is then appended straight
					// onto urlApp with no separator.
					linkActionSBuf.append(Uri.encode(customDataEncoded));
					String linkAction = linkActionSBuf.toString();
					TZLog.d(logTag," linkAction " + linkAction);
					appWallOffer.setLinkAction(linkAction);
					
					String storeRatingStr = appObject.getString("storeRating");
					
	                float storeRating = NumberUtils.parseFloat(storeRatingStr);
	                appWallOffer.setStoreRating(storeRating);
					
					String pixelImp = appObject.getString("pixelImp");
					// Each offer gets one impression URL, keyed by its bannerId. A later offer
					// with the same id replaces the earlier record.
					ImpressionRecord impressionRecord = new ImpressionRecord();
					impressionRecord.impressionUrls.add(pixelImp);
					addImpressionUrls(appWallOffer.getOfferId(), impressionRecord);
					
					appWallOfferList.add(appWallOffer);
				}
			}
		} catch (Exception e) {
			String exceptionDetail = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
			TZLog.e(logTag, "convertAppnextResponseToOffers exceptoin "+ exceptionDetail) ;
		}
		
		return appWallOfferList;
        
	}
	
	public final int getRequestOfferCount() {
		// Request type 26 reads appnext_appwall_request_offer_count, and every other request type
		// reads appnext_msg_request_offer_count.
		int requestAdCount = 0;
		// 26 is the request type for the app wall
		if (getRequestType() == 26) {
			requestAdCount = AppConfig.getInstance().getAppCommonConfig().appnext_appwall_request_offer_count;
		} else {
			requestAdCount = AppConfig.getInstance().getAppCommonConfig().appnext_msg_request_offer_count;
		}
		return requestAdCount;
	}
}
